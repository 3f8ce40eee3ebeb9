/*
 * Builds one-time FancyShowCaseView tutorial overlays that spotlight a given view with a text card
 * and an arrow. init must supply the TutorialDelegate first. Each explain method asks the delegate
 * whether its tutorial was already seen, marks it, and returns a built showcase or null. Callers
 * pass non-null results to addToQueue, then call showQueuedShowCases, which shows the shared queue
 * on the main thread after a delay. When the library inflates the custom layout,
 * setupCustomViewAtTop or setupCustomViewAtBottom places the card above or below the focused view.
 */
package io.ralbetia.managers.tutorials

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import io.ralbetia.R
import io.ralbetia.utils.isVisible
import me.toptas.fancyshowcase.FancyShowCaseQueue
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.FocusShape
import me.toptas.fancyshowcase.listener.OnViewInflateListener

class TutorialManager {
    /**
     * Set by init; calling an explain method before init throws, because this lateinit field is
     * still unassigned.
     */
    private lateinit var storage: TutorialDelegate
    private val TAG = TutorialManager::class.java.simpleName
    /**
     * A single queue holds every showcase passed to addToQueue until showQueuedShowCases displays
     * it.
     */
    private val fancyShowCaseQueue: FancyShowCaseQueue = FancyShowCaseQueue()

    fun init(storage: TutorialDelegate) {
        this.storage = storage
    }

    /**
     * Shared base that spotlights focus over the overlay color with a 19dp title; each explain
     * method adds gravity, shape and the custom view before build().
     */
    private fun createRalbetiaFancyShowCaseView(activity: Activity, focus: View, text: String): FancyShowCaseView.Builder {
        return FancyShowCaseView.Builder(activity)
            .focusOn(focus)
            .disableFocusAnimation()
            .enableAutoTextPosition()
            .backgroundColor(ContextCompat.getColor(activity, R.color.tutoBackgroundOverlay))
            .titleSize(19, TypedValue.COMPLEX_UNIT_DIP)
            .title(text)
    }

    private fun createArrow(
        context: Context,
        parentLayout: ViewGroup
    ): ImageView {
        val imageView = ImageView(context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        imageView.setImageDrawable(context.getDrawable(R.drawable.ic_tuto_arrow))
        // A generated id lets the ConstraintSet in the setup methods reference the arrow.
        imageView.id = View.generateViewId()
        // Added to the parent before the caller clones its ConstraintSet, so the clone already
        // contains the arrow.
        parentLayout.addView(imageView)

        return imageView
    }

    fun addToQueue(showCase: FancyShowCaseView) {
        fancyShowCaseQueue.add(showCase)
    }

    /**
     * Posting to the main looper runs show() on the UI thread; with the default, the queue appears
     * 700 ms after this call.
     */
    fun showQueuedShowCases(delayedTime: Long = 700) {
        Handler(Looper.getMainLooper()).postDelayed({
            fancyShowCaseQueue.show()
        }, delayedTime)
    }

    fun explainRideProposition(activity: Activity, focus: View, text: String): FancyShowCaseView? {
        // Returns null when the delegate has already marked this tutorial or the focus view isn't
        // visible.
        if (!storage.isTutorialRidePropositionMarked() && focus.isVisible()) {
            var fancyShowCaseView: FancyShowCaseView? = null
            // Marked before the showcase is built or shown, so it counts as seen even if the
            // caller never queues it.
            storage.markTutorialRideProposition()
            fancyShowCaseView = createRalbetiaFancyShowCaseView(activity, focus, text)
                .titleGravity(Gravity.BOTTOM)
                .focusShape(FocusShape.ROUNDED_RECTANGLE).roundRectRadius(36)
                .fitSystemWindows(true)
                .customView(R.layout.tutorial_custom_view, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        // The listener reads the captured variable, so it relies on running after
                        // build() returns and the assignment completes; otherwise the !! throws.
                        setupCustomViewAtTop(activity, view, text, focus, fancyShowCaseView!!)
                    }
                })
                .build()

            return fancyShowCaseView
        }

        return null
    }

    /**
     * Same flow as explainRideProposition, with a corner radius of 5 and without fitSystemWindows.
     */
    fun explainRideDetailsPickUpWalkTime(activity: Activity, focus: View, text: String): FancyShowCaseView? {
        if (!storage.isTutorialRideDetailsPickUpWalkTimeMarked() && focus.isVisible()) {
            var fancyShowCaseView: FancyShowCaseView? = null
            storage.markTutorialRideDetailsPickUpWalkTime()
            fancyShowCaseView = createRalbetiaFancyShowCaseView(activity, focus, text)
                .titleGravity(Gravity.BOTTOM)
                .focusShape(FocusShape.ROUNDED_RECTANGLE).roundRectRadius(5)
                .customView(R.layout.tutorial_custom_view, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        setupCustomViewAtTop(activity, view, text, focus, fancyShowCaseView!!)
                    }
                })
                .build()

            return fancyShowCaseView
        }

        return null
    }

    /**
     * Same flow, but with centered title gravity and the card placed below the focus by
     * setupCustomViewAtBottom.
     */
    fun explainWaitingPickUp(activity: Activity, focus: View, text: String): FancyShowCaseView? {
        if (!storage.isTutorialWaitingPickUpMarked() && focus.isVisible()) {
            var fancyShowCaseView: FancyShowCaseView? = null
            storage.markTutorialWaitingPickUp()
            fancyShowCaseView = createRalbetiaFancyShowCaseView(activity, focus, text)
                .titleGravity(Gravity.CENTER)
                .focusShape(FocusShape.ROUNDED_RECTANGLE).roundRectRadius(36)
                .customView(R.layout.tutorial_custom_view, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        setupCustomViewAtBottom(activity, view, text, focus, fancyShowCaseView!!)
                    }
                })
                .build()

            return fancyShowCaseView
        }

        return null
    }

    fun explainRideAssistance(activity: Activity, focus: View, text: String): FancyShowCaseView? {
        if (!storage.isTutorialRideAssistanceMarked() && focus.isVisible()) {
            var fancyShowCaseView: FancyShowCaseView? = null
            storage.markTutorialRideAssistance()
            fancyShowCaseView = createRalbetiaFancyShowCaseView(activity, focus, text)
                .titleGravity(Gravity.TOP)
                .roundRectRadius(5).enableAutoTextPosition()
                .customView(R.layout.tutorial_custom_view, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        setupCustomViewAtBottom(activity, view, text, focus, fancyShowCaseView!!)
                    }
                }).build()

            return fancyShowCaseView
        }

        return null
    }

    fun setupCustomViewAtTop(
        context: Context,
        customView: View,
        tutoText: String,
        focusView: View,
        finalShowCase: FancyShowCaseView
    ) {
        // The inflated layout must have a ConstraintLayout root with a TextView whose id is card;
        // otherwise the casts below throw.
        val tutoCustomView = customView.findViewById<TextView>(R.id.card)
        tutoCustomView.setText(tutoText)
        val params: ConstraintLayout.LayoutParams =
            tutoCustomView.layoutParams as ConstraintLayout.LayoutParams
        // Deferred with post so that the card's measured height is available.
        tutoCustomView.post {
            // Keeps the card's bottom 26px above the focus's top edge, measured from the layout
            // top. With focusCenterY 800, focus height 100 and card height 200, topMargin is 800 -
            // 50 - 200 - 26 = 524, so the card spans 524 to 724 and the focus starts at 750.
            params.topMargin = finalShowCase.focusCenterY - focusView.height / 2 - tutoCustomView.height - 26
            tutoCustomView.layoutParams = params
        }

        val arrowImageView = createArrow(context, customView as ViewGroup)
        val constraintLayout = customView as ConstraintLayout

        // Cloning after createArrow captures the current constraints, including the new arrow;
        // applyTo then writes them back with the added connections.
        val set = ConstraintSet()
        set.clone(constraintLayout)
        // The arrow hangs directly under the card, 100px in from its left edge.
        set.connect(arrowImageView.id, ConstraintSet.TOP, tutoCustomView.id, ConstraintSet.BOTTOM, 0)
        set.connect(arrowImageView.id, ConstraintSet.LEFT, tutoCustomView.id, ConstraintSet.LEFT, 100)
        set.applyTo(constraintLayout)
    }

    fun setupCustomViewAtBottom(
        context: Context,
        customView: View,
        tutoText: String,
        focusView: View,
        finalShowCase: FancyShowCaseView
    ) {
        val tutoCustomView = customView.findViewById<TextView>(R.id.card)
        tutoCustomView.setText(tutoText)
        val params: ConstraintLayout.LayoutParams = tutoCustomView.layoutParams as ConstraintLayout.LayoutParams
        tutoCustomView.post {
            // Puts the card's top one full focus height below the focus center, which is half a
            // height below its bottom edge. For example, focusCenterY 800 and height 100 give a
            // margin of 900, while the focus ends at 850.
            params.topMargin = finalShowCase.focusCenterY + focusView.height
            tutoCustomView.layoutParams = params
        }

        val arrowImageView = createArrow(context, customView as ViewGroup)
        // Turned 180 degrees relative to the top variant, because here the arrow sits above the
        // card.
        arrowImageView.rotation = 180f
        val constraintLayout = customView as ConstraintLayout

        val set = ConstraintSet()
        set.clone(constraintLayout)
        // The arrow sits directly above the card, 50px in from its right edge.
        set.connect(arrowImageView.id, ConstraintSet.BOTTOM, tutoCustomView.id, ConstraintSet.TOP, 0)
        set.connect(arrowImageView.id, ConstraintSet.RIGHT, tutoCustomView.id, ConstraintSet.RIGHT, 50)
        set.applyTo(constraintLayout)
    }
}
