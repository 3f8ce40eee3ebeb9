/*
 * Builds a horizontal, snapping carousel of ride propositions and places it as the only child of
 * the given parent. It sits between the adapter and a PropositionsSliderDelegate. A selection can
 * come from a tap, from scrolling settling on the snapped child, from the first layout pass, or
 * from outside callers through selectProposition. All of these go through selectItem. selectItem
 * deselects the other items, scrolls to the item, marks it selected, notifies the slider, and then
 * retries any pending target. Validate and see-more events go straight through to the slider.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PFixedLineProposition
import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.utils.stringTag

class RidePropositionsView(
        private val context: Context,
        private val sliderListener: PropositionsSliderDelegate,
        parent: ViewGroup,
        private val propositions: List<PRideProposition>,
        requestedSeats: Int,
        isSelectMode: Boolean = false) : RidePropositionItemDelegate {

    private val TAG = RidePropositionsView::class.java.simpleName
    val SCREEN_NAME = PVXAnalyticsManager.Screen.PROPOSITIONS.rawValue()
    private val mView: View = LayoutInflater.from(context).inflate(R.layout.view_ride_propositions, parent, false)
    private var mPropositionToSelect: PRideProposition? = null
    /**
     * The adapter gets this object as its item delegate, so taps on rows come back to
     * propositionItemSelected.
     */
    private var mPropositionsAdapter = PropositionsAdapter(context, this, propositions, requestedSeats, isSelectMode)

    /**
     * The init block runs after the property initializers above it. Because of this order, mView
     * and mPropositionsAdapter already exist when initView uses them.
     */
    init {
        initView()
        parent.removeAllViews()
        parent.addView(mView)
    }

    override fun propositionItemSelected(selectedItem: RidePropositionVH) {
        // Only taps are tracked. Selections made by scrolling or by code skip this analytics
        // event.
        trackOnCurrentItemChanged(selectedItem)
        selectItem(selectedItem)
    }

    override fun propositionItemValidated(proposition: PDRTProposition) {
        sliderListener.propositionValidated(proposition)
    }

    override fun propositionItemSeeMore(proposition: PFixedLineProposition) {
        sliderListener.propositionSeeMore(proposition)
    }

    private fun initView() {
        Ralbetia.analyticsManager?.track(SCREEN_NAME, PAnalyticsManager.EventType.APPEAR)
        initPropositionsView()
    }

    private fun initPropositionsView() {
        val horizontalLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val snapHelper = LinearSnapHelper()

        with(mView) {
            with(findViewById<RecyclerView>(R.id.recycler_horizontal_items)) {
                layoutManager = horizontalLayoutManager
                adapter = mPropositionsAdapter
                snapHelper.attachToRecyclerView(this)
                onFlingListener = snapHelper
                // Each time scrolling stops, the snapped child becomes the selection and the
                // tutorial is requested again.
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            snapHelper.findSnapView(horizontalLayoutManager)?.let {
                                // The cast requires every child holder in this RecyclerView to be
                                // a RidePropositionVH.
                                selectItem(recyclerView.getChildViewHolder(it) as RidePropositionVH)
                                initPropositionsTutorial()
                            }
                        }
                    }
                })
                // This selects the first item once, after the first layout. The listener then
                // removes itself, so later layouts do not pull the selection back to the first
                // item.
                viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        selectItem(mPropositionsAdapter.getFirstItem())
                        mView.findViewById<RecyclerView>(R.id.recycler_horizontal_items).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
            }
        }
    }

    internal fun selectItem(item: RidePropositionVH) {
        // Other items are deselected first, so at most one item is shown as selected after
        // setSelected runs.
        mPropositionsAdapter.deselectAll(item.bindingAdapterPosition)
        scrollToItem(item.bindingAdapterPosition)
        item.setSelected()
        sliderListener.propositionSelected(item.proposition)
        // This retries a target left pending by selectProposition. selectProposition clears the
        // target before it selects a found holder, which stops the call chain from repeating.
        findPropositionToSelectIfNeeded()
    }

    private fun scrollToItem(position: Int) {
        mView.findViewById<RecyclerView>(R.id.recycler_horizontal_items).smoothScrollToPosition(position)
    }

    private fun loadMorePropositions(positionToScroll: Int) {
        scrollToItem(positionToScroll)
    }

    private fun findPropositionToSelectIfNeeded() {
        mPropositionToSelect?.let { selectProposition(it) }
    }

    private fun trackOnCurrentItemChanged(vh: RidePropositionVH) {
        val dataMap = HashMap<String, Any>()
        // The event records the row view's tag and its adapter position.
        dataMap[PAnalyticsManager.DataType.ITEM.content] = vh.view.stringTag()
        dataMap[PAnalyticsManager.DataType.INDEX.content] = vh.bindingAdapterPosition
        Ralbetia.analyticsManager?.track(SCREEN_NAME, PAnalyticsManager.EventType.SELECT, dataMap)
    }

    internal fun initPropositionsTutorial() {
        // The context must be an Activity, because the cast throws otherwise.
        Ralbetia.tutorialManager.explainRideProposition(
                context as Activity,
                mView,
                context.getString(R.string.FLOW_HELPER_TUTO1))?.show()
    }

    /**
     * Example: there are 10 propositions and maxAdapterPosition is 3. If the target has no holder,
     * the target is stored and the list scrolls to position 3. When scrolling settles, selectItem
     * retries the target. If maxAdapterPosition is 9 and there is still no holder, the first
     * branch is skipped.
     */
    fun selectProposition(proposition: PRideProposition) {
        val positionToScroll = mPropositionsAdapter.maxAdapterPosition
        mPropositionToSelect = proposition
        // The adapter position is below the last index while propositions remain unloaded;
        // scrolling there loads more, and the stored target is retried from selectItem via
        // findPropositionToSelectIfNeeded.
        if (positionToScroll < propositions.size - 1 || mPropositionsAdapter.getVH(proposition) != null) {
            mPropositionsAdapter.getVH(proposition)?.let {
                mPropositionToSelect = null
                selectItem(it)
            } ?: loadMorePropositions(positionToScroll)
        } else {
            // If the target cannot be found once every position is reached, the pending target is
            // dropped and the selection falls back to the first item.
            mPropositionToSelect = null
            selectItem(mPropositionsAdapter.getFirstItem())
        }
    }

    fun getView() = mView

}
