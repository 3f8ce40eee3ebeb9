/*
 * Builds the home screen bottom sheet, whose contents depend on whether a booking is waiting to be
 * rated. With none, it shows the initial search view and a favorites view that supplies the peek
 * content, and starts collapsed. With one, it shows a rating view, turns animation off and starts
 * expanded. While the search view exists, slide callbacks fade and reshape the sheet chrome.
 * Setting a non-empty history list turns animation on and half-expands the sheet.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PRideHistory
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views.FavoriteBottomSheetView
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views.InitialSearchView
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views.RideToRateBottomSheetView
import io.ralbetia.padamvx.bookingsearch.mapsearch.interfaces.HistoryRideDelegate
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.rideinfo.pastride.rateform.RideToRateFormDelegate
import io.ralbetia.padamvx.userinfo.account.editfavorites.FavoriteDelegate
import io.ralbetia.padamvx.utils.BottomSheet.BottomSheetContainer
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.hide
import io.ralbetia.utils.mirrorValue
import io.ralbetia.utils.remove
import io.ralbetia.utils.setMargins
import io.ralbetia.utils.setMaxOpacity
import io.ralbetia.utils.setTopCornerRadius
import io.ralbetia.utils.show
import io.ralbetia.utils.transformPercentageTo255

class HomeBottomSheet(private val context: Context,
                      lastBookingToRate: PBooking?,
                      private val inputListener: InputDelegate,
                      private val locationListener: LocationButtonDelegate,
                      private val favoriteListener: FavoriteDelegate,
                      private val rideHistoryListener: HistoryRideDelegate,
                      private val rideToRateFormListener: RideToRateFormDelegate,
                      parent: ConstraintLayout)
    : BottomSheetContainer(context, parent) {


    private var favoriteBottomSheetView: FavoriteBottomSheetView? = null
    private var initialSearchView: InitialSearchView? = null
    private var rideToRateBottomSheetView: RideToRateBottomSheetView? = null
    /**
     * Starts as the constructor's booking and decides which contents get built;
     * removeRideToRateView clears it, so a later initBottomSheetContentView builds the search and
     * favorites contents instead.
     */
    private var mBookingToRate: PBooking? = lastBookingToRate

    /**
     * Runs after the fields above are assigned, so mBookingToRate already holds the constructor's
     * booking when contents are built.
     */
    init {
        initView()
    }

    override fun onBottomSheetExpanded() {
        super.onBottomSheetExpanded()
    }

    override fun onBottomSheetDragging() {
        super.onBottomSheetDragging()
        // Casts the context to Activity, so the sheet must be built with an Activity context or
        // the first drag throws ClassCastException.
        Toolbox.hideSoftKeyboard(context as Activity)
    }

    override fun onBottomSheetCollapsed() {
        // Only the search layout holds the geolocation block that these helpers reach with !!, so
        // the chrome is reset only when initialSearchView exists.
        if (initialSearchView != null) {
            removeTopReachedState()
            removeBottomSheetAnimation()
        }

        // Collapsing while the rating view is present tells the rating listener that the user
        // dragged it down.
        if (rideToRateBottomSheetView != null) {
            rideToRateFormListener.onRideToRateDragDown()
        }
        // Scrolls the contents back to the top so the sheet reopens at its start.
        scrollBottomSheetContentToTop()
        super.onBottomSheetCollapsed()
    }

    override fun onBottomSheetSlide(slideOffset: Float, isReachingTop: Boolean, isSlidingOverHalf: Boolean) {
        super.onBottomSheetSlide(slideOffset, isReachingTop, isSlidingOverHalf)

        // disableAnimation turns the flag off in the rating case, and initHistoryRidesView turns
        // it on. The null check protects the !! in the helpers below.
        if (isAnimationActive && initialSearchView != null) {
            if (isReachingTop) {
                setupTopReachedState()
            } else {
                removeTopReachedState()
            }

            // Past the halfway point the chrome follows slideOffset continuously; below it, the
            // resting look is restored.
            if (isSlidingOverHalf) {
                applyBottomSheetAnimation(slideOffset)
            } else {
                removeBottomSheetAnimation()
            }
        }
    }

    fun initView() {
        initBottomSheetContentView()
    }

    fun initBottomSheetContentView() {
        initBottomSheetContents(context, mBookingToRate)
        initDefaultBottomSheetState()
    }

    private fun initBottomSheetContents(context: Context, bookingToRate: PBooking?) {
        if (bookingToRate == null) {
            initInitialSearch(context, locationListener)
            favoriteBottomSheetView = FavoriteBottomSheetView(context,
                                                                favoriteListener,
                                                                rideHistoryListener,
                                                                innerCustomizableContentView as ViewGroup)
            // Gives the container the favorites view's peek view as its peek content; the !! holds
            // because the view was assigned just above.
            innerPeekContentView = favoriteBottomSheetView!!.peekView
        } else {
            disableAnimation()
            rideToRateBottomSheetView = RideToRateBottomSheetView(context,
                                                                    rideToRateFormListener,
                                                                    bookingToRate,
                                                                    PVXAnalyticsManager.Screen.HOME.rawValue(),
                                                                    innerCustomizableContentView as ViewGroup)
        }
    }

    private fun initInitialSearch(context: Context, locationListener: LocationButtonDelegate) {
        // Attached to outerContentView, not to the inner customizable content that the favorites
        // and rating views use.
        initialSearchView = InitialSearchView(context,locationListener,inputListener, outerContentView as ViewGroup)
    }

    private fun initDefaultBottomSheetState() {
        // initBottomSheetContents builds only one of these two views, so at most one call runs:
        // expanded for rating, collapsed for favorites.
        if (rideToRateBottomSheetView != null) expandBottomSheet()
        if (favoriteBottomSheetView != null) collapseBottomSheet()
    }


    private fun initHistoryRidesView(historyRides: ArrayList<PRideHistory>) {
        // Does nothing in the rating case, where no favorites view exists.
        favoriteBottomSheetView?.let { favorite ->
            favorite.setupHistoryRides(historyRides)

            enableAnimation()
            halfExpandBottomSheet()
        }
    }

    //<editor-fold desc="Animations">
    private fun applyBottomSheetAnimation(slideOffset: Float) {
        // All values are derived from slideOffset. The radius is the mirrored value times 40 and
        // the margin is 10 times it, truncated to Int. For example, a mirrored value of 0.25 gives
        // a radius of 10f and a margin of 2.
        outerContentView.background.alpha = slideOffset.transformPercentageTo255(1).toInt()

        initialSearchView!!.view.findViewById<ConstraintLayout>(R.id.block_geolocation_btn).alpha = slideOffset.mirrorValue(1)

        innerContentView.setTopCornerRadius(slideOffset.mirrorValue(1) * 40f)

        tabView.alpha = slideOffset.mirrorValue(1)

        outerContentView.setMargins(0, 0, 0, (10*slideOffset.mirrorValue(1)).toInt())
    }

    /**
     * Restores the resting look: background hidden, full opacity, radius 18f and margin 10.
     */
    private fun removeBottomSheetAnimation() {
        outerContentView.background.hide()

        initialSearchView!!.view.findViewById<ConstraintLayout>(R.id.block_geolocation_btn).setMaxOpacity()

        tabView.setMaxOpacity()

        innerContentView.setTopCornerRadius(18f)
        outerContentView.setMargins(0, 0, 0, 10)
    }

    private fun setupTopReachedState() {
        outerContentView.background.show()

        // At the top the geolocation block and tab are removed; removeTopReachedState shows them
        // again.
        initialSearchView!!.view.findViewById<ConstraintLayout>(R.id.block_geolocation_btn).remove()

        tabView.remove()
    }

    private fun removeTopReachedState() {
        initialSearchView!!.view.findViewById<ConstraintLayout>(R.id.block_geolocation_btn).show()

        tabView.show()
    }
    //</editor-fold>


    //<editor-fold desc="Public delegates">
    fun setHistoryRides(historyRides: ArrayList<PRideHistory>?) {
        // A null list changes nothing. An empty list removes the history from the favorites view.
        // Otherwise the history is shown, animation is enabled and the sheet half-expands.
        historyRides?.let {
            if (historyRides.isNotEmpty() ?: return)
                initHistoryRidesView(historyRides)
            else
                favoriteBottomSheetView?.removeHistoryRides()
        }
    }

    fun refreshFavorites() {
        favoriteBottomSheetView?.refreshFavorites()
    }

    /**
     * Only drops the booking and the reference; no view is detached here. Later collapses no
     * longer notify the rating listener, and a new initBottomSheetContentView call builds the
     * search contents.
     */
    fun removeRideToRateView() {
        mBookingToRate = null
        rideToRateBottomSheetView = null
    }
    //</editor-fold>

}
