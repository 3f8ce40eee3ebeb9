/*
 * Inflates a bottom sheet layout into a given parent, clearing the parent first, and attaches a
 * BottomSheetBehavior to it. The behavior's callback turns state changes and slide offsets into
 * open hooks for subclasses to override. The peek height is recomputed on every global layout of
 * the inner content and again on each collapse, so it follows the size of the content. While
 * animating, subclasses stretch the parent to full height and later shrink it back to wrap its
 * content. resetBottomSheetAnimationState restores the resting look.
 */
package io.ralbetia.padamvx.utils.BottomSheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.ralbetia.padamvx.R
import io.ralbetia.utils.hide
import io.ralbetia.utils.setMargins
import io.ralbetia.utils.setMaxOpacity
import io.ralbetia.utils.setTopCornerRadius
import io.ralbetia.utils.show

open class BottomSheetContainer(context: Context, parent: ViewGroup)
{
    companion object {
        /**
         * A slide offset above 0.95 counts as reaching the top, and one above 0.60 counts as
         * sliding over half.
         */
        const val STATE_TOP_BREAKING_POINT: Double = 0.95
        const val STATE_OVER_HALF_BREAKING_POINT: Double = 0.60
    }

    private val parent: ViewGroup
    protected val containerView : View

    protected val innerContentView : View
    protected val tabView : View

    protected var innerPeekContentView: View
    protected var innerCustomizableContentView: View
    protected lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    protected var outerContentView: View
    protected var isAnimationActive = false

    val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Settling, hidden and half-expanded states fall through and trigger no hook.
            when (newState) {
                BottomSheetBehavior.STATE_COLLAPSED -> onBottomSheetCollapsed()
                BottomSheetBehavior.STATE_EXPANDED -> onBottomSheetExpanded()
                BottomSheetBehavior.STATE_DRAGGING -> onBottomSheetDragging()
                else -> {
                }
            }
        }

        // The offset is 0 when collapsed and 1 when expanded. For example, 0.7 sets
        // isSlidingOverHalf but not isReachingTop.
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            onBottomSheetSlide(
                    slideOffset,
                    isReachingTop = slideOffset > STATE_TOP_BREAKING_POINT,
                    isSlidingOverHalf = slideOffset > STATE_OVER_HALF_BREAKING_POINT,
            )
        }
    }

    init
    {
        this.parent = parent
        containerView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_container, parent, false)
        innerContentView = containerView.findViewById(R.id.block_internal_content)
        tabView = innerContentView.findViewById(R.id.imageView_tab)
        innerPeekContentView = innerContentView.findViewById(R.id.block_internal_customizable_peek_content)
        innerCustomizableContentView = innerContentView.findViewById(R.id.block_internal_customizable_content)
        outerContentView = containerView.findViewById(R.id.block_external_content)
        // bottomSheetCallback is declared above this block, so it is already built when
        // initContainerViews registers it. Every view field must also be assigned before this
        // call.
        initContainerViews()
    }

    private fun initContainerViews()
    {
        // Any earlier children are dropped, so the parent holds only this sheet.
        parent.removeAllViews()
        parent.addView(containerView)

        // BottomSheetBehavior.from throws unless block_container's layout params carry a
        // BottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(containerView.findViewById(R.id.block_container))
        initBottomSheetBehavior()
        // The outer content background starts fully transparent.
        outerContentView.background.alpha = 0

        initBottomSheetPeekHeight()
        resetBottomSheetAnimationState()
    }

    open fun onBottomSheetSlide(
            slideOffset: Float,
            isReachingTop: Boolean = false,
            isSlidingOverHalf: Boolean = false,
    ) {}

    open fun onBottomSheetDragging() {}

    open fun onBottomSheetExpanded() {}

    /**
     * An override that does not call super also skips the peek height update.
     */
    open fun onBottomSheetCollapsed() {
        recalculatePeekHeight()
    }

    fun initBottomSheetBehavior()
    {
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback)
    }

    /**
     * Once the callback is removed, none of the slide or state hooks fire.
     */
    fun removeBottoSheetBehavior()
    {
        bottomSheetBehavior.removeBottomSheetCallback(bottomSheetCallback)
    }

    private fun initBottomSheetPeekHeight()
    {
        // The listener is not removed here, so every layout pass of the inner content recomputes
        // the peek height.
        innerContentView.viewTreeObserver.addOnGlobalLayoutListener{
            recalculatePeekHeight()
        }
    }

    // Peek height spans the outer content, the inner paddings and the peek area
    private fun recalculatePeekHeight()
    {
        // Example: outer bottom 120 with bottom margin 10, paddings 16 and 16, peek bottom 80.
        // That gives 130 + 32 + 80 = 242.
        val outerContentBottomHeight = outerContentView.bottom + ((outerContentView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        val contentPaddingHeight = innerContentView.paddingTop + innerContentView.paddingBottom
        bottomSheetBehavior.peekHeight = outerContentBottomHeight + contentPaddingHeight + innerPeekContentView.bottom
    }

    protected fun scrollBottomSheetContentToTop()
    {
        // The scroll view is optional in the layout, so it is looked up and checked for null
        // before use.
        if (innerContentView.findViewById<NestedScrollView>(R.id.scroll_bottom_content) != null) {
            val customizableContentView: NestedScrollView = innerContentView.findViewById(R.id.scroll_bottom_content)
            // The content scrolls only when it is not already at the top.
            if (customizableContentView.scrollY != 0)
                customizableContentView.fullScroll(View.FOCUS_UP)
        }

    }

    protected fun enableAnimation()
    {
        isAnimationActive = true
        // While animation is active the parent fills its own parent, and disableAnimation sets it
        // back to wrap its content.
        parent.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    protected fun disableAnimation()
    {
        isAnimationActive = false
        parent.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun resetBottomSheetAnimationState()
    {
        // The resting look is a hidden outer background, an opaque visible tab, top corner radius
        // 18 and a bottom margin of 10 on the outer content.
        outerContentView.background.hide()
        tabView.setMaxOpacity()

        innerContentView.setTopCornerRadius(18f)
        outerContentView.setMargins(0, 0, 0, 10)
        tabView.show()
    }

    // The property's own setter keeps the JVM name, so this one takes another.
    @JvmName("setInnerPeekContent")
    protected fun setInnerPeekContentView(view: View)
    {
        // The peek height recalculations that follow measure this new view.
        innerPeekContentView = view
    }

    fun expandBottomSheet()
    {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun halfExpandBottomSheet()
    {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
    }

    fun collapseBottomSheet()
    {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

}
