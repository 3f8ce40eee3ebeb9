/*
 * Bottom sheet for an upcoming or ongoing ride, built either from a booking or from a fixed-line
 * proposition. Both public constructors go through the private one to store the context, parent
 * and listeners. They then build a RideDetailsBottomSheetView in the inner area, use its peek
 * view, expand the sheet and add a geolocation button. Afterwards, updateBookingInfo keeps the
 * stored booking's passenger status and the sheet background in step with live data.
 * showRideToRateView swaps the details for a rating form, and the end of the ride is reported to
 * the listener.
 */
package io.ralbetia.padamvx.rideinfo.bottomridedetails.bottomsheet

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior

import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCurrentBookingInfo
import io.ralbetia.models.backend.PFixedLineProposition
import io.ralbetia.models.backend.PassengerStatus
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.LocationButtonDelegate
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.rideinfo.bottomridedetails.RideDetailsActionsDelegate
import io.ralbetia.padamvx.rideinfo.bottomridedetails.RideDetailsBottomSheetView
import io.ralbetia.padamvx.rideinfo.pastride.rateform.RideToRateFormDelegate
import io.ralbetia.padamvx.rideinfo.pastride.rateform.RideToRateFormView
import io.ralbetia.padamvx.utils.BottomSheet.BottomSheetContainer
import io.ralbetia.padamvx.utils.views.GeolocationButtonView
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.setMargins

class UpcomingRideBottomSheet : BottomSheetContainer, RideToRateFormDelegate {

    /**
     * Property initializers, including booking = null, run before this body, so a public
     * constructor's later assignment of booking is kept.
     */
    private constructor(
        context: Context,
        parent: ViewGroup,
        rideDetailsListener: RideDetailsActionsDelegate,
        locationListener: LocationButtonDelegate
    ) : super(context, parent) {
        this.parent = parent
        this.context = context
        this.rideDetailsListener = rideDetailsListener
        this.locationListener = locationListener
    }

    constructor(
        context: Context,
        parent: ViewGroup,
        booking: PBooking,
        rideDetailsListener: RideDetailsActionsDelegate,
        locationListener: LocationButtonDelegate
    ) : this(context, parent, rideDetailsListener, locationListener) {

        // Only this path stores a booking; sheets built from a proposition leave it null, so
        // showRideToRateView, which reads booking!!, needs a sheet made from a booking.
        this.booking = booking
        initView(booking)
    }

    constructor(
        context: Context,
        parent: ViewGroup,
        proposition: PFixedLineProposition,
        rideDetailsListener: RideDetailsActionsDelegate,
        locationListener: LocationButtonDelegate
    ) : this(context, parent, rideDetailsListener, locationListener) {

        initView(proposition)
    }

    private val context: Context
    val parent: ViewGroup
    private val rideDetailsListener: RideDetailsActionsDelegate
    private val locationListener: LocationButtonDelegate
    /**
     * Assigned by initBottomSheetContents during construction; mRideToRateView is only assigned
     * once showRideToRateView runs.
     */
    private lateinit var mRideDetailsBottomSheetView: RideDetailsBottomSheetView
    private lateinit var mRideToRateView: RideToRateFormView
    private var booking: PBooking? = null

    // ###################################
    // -----------------------------------
    //           Private Methods
    // -----------------------------------
    // ###################################
    //region Private Methods

    private fun initView(booking: PBooking) {
        // Contents are built first so the peek view is already set when the sheet is expanded.
        initBottomSheetContents(context, booking, rideDetailsListener)
        initDefaultBottomSheetState()
        initGeolocationButtonView()
    }

    private fun initView(proposition: PFixedLineProposition) {
        initBottomSheetContents(context, proposition, rideDetailsListener)
        initDefaultBottomSheetState()
        initGeolocationButtonView()
    }

    /**
     * Both ways out of the rating form, rate later or a successful send, end the ride the same
     * way.
     */
    override fun onRideToRateLaterClicked() {
        rideDetailsListener.onRideDone()
    }

    override fun onSendRateSucceed(bookingRated: PBooking) {
        rideDetailsListener.onRideDone()
    }

    private fun initGeolocationButtonView() {
        // The button is created only for its effect on outerContentView; the instance is not kept.
        GeolocationButtonView(context, outerContentView as ViewGroup, locationListener)
        outerContentView.setMargins(bottom = 0)
    }

    private fun initBottomSheetContents(
        context: Context,
        booking: PBooking,
        rideDetailsListener: RideDetailsActionsDelegate
    ) {
        mRideDetailsBottomSheetView =
            RideDetailsBottomSheetView(context, innerCustomizableContentView as ViewGroup, booking, rideDetailsListener)
        setInnerPeekContentView(mRideDetailsBottomSheetView.peekView)
    }

    private fun initBottomSheetContents(
        context: Context,
        proposition: PFixedLineProposition,
        rideDetailsListener: RideDetailsActionsDelegate
    ) {
        mRideDetailsBottomSheetView =
            RideDetailsBottomSheetView(
                context,
                innerCustomizableContentView as ViewGroup,
                proposition,
                rideDetailsListener
            )
        setInnerPeekContentView(mRideDetailsBottomSheetView.peekView)
    }

    private fun initDefaultBottomSheetState() {
        expandBottomSheet()
    }

    /**
     * Reached only through checkForTutorials; both tutorials look up views inside
     * mRideDetailsBottomSheetView, which construction has already built.
     */
    private fun initTutorials() {
        initPickupWalkTimeTutorial()
        initWaitingPickupTimeTutorial()
    }

    //explain the walk time for pickup
    private fun initPickupWalkTimeTutorial() {
        // The Activity cast needs the sheet to be created with an Activity context; when the
        // manager returns null, nothing is queued.
        val action = Ralbetia.tutorialManager.explainRideDetailsPickUpWalkTime(
            context as Activity, mRideDetailsBottomSheetView.view
                .findViewById<ConstraintLayout>(R.id.block_departure_info), context.getString(R.string.FLOW_HELPER_TUTO3)
        )
        action?.let { Ralbetia.tutorialManager.addToQueue(it) }
    }

    //explain how the pickup section works when a ride is not started yet
    private fun initWaitingPickupTimeTutorial() {
        // This tutorial is only queued while the date-time view is in timer mode; otherwise the
        // pickup section is not explained.
        if (mRideDetailsBottomSheetView.rideDateTimeInfoView.isOnTimerMode) {
            val action = Ralbetia.tutorialManager.explainWaitingPickUp(
                context as Activity, mRideDetailsBottomSheetView.view
                    .findViewById<LinearLayout>(R.id.block_ride_info), context.getString(R.string.FLOW_HELPER_TUTO2)
            )
            action?.let { Ralbetia.tutorialManager.addToQueue(it) }
        }
    }

    /**
     * The form is placed in innerContentView, which showRideToRateView empties just before this
     * call.
     */
    private fun initRideToRateView(context: Context, listener: RideToRateFormDelegate, bookingToRate: PBooking) {
        mRideToRateView =
            RideToRateFormView(
                context,
                listener,
                bookingToRate,
                PVXAnalyticsManager.Screen.MY_RIDE.rawValue(),
                innerContentView as ViewGroup
            )
    }


    //endregion




    override fun onBottomSheetDragging() {
        super.onBottomSheetDragging()
        // The soft keyboard is hidden on every drag, which again relies on context being an
        // Activity.
        Toolbox.hideSoftKeyboard(context as Activity)
    }

    override fun onBottomSheetCollapsed() {
        super.onBottomSheetCollapsed()
        scrollBottomSheetContentToTop()
        // Collapsing after drop-off counts as finishing the ride. Because showRideToRateView sets
        // DROPPED_OFF, collapsing the rating form also reports onRideDone.
        if (booking != null && booking!!.passengerStatus == PassengerStatus.DROPPED_OFF)
            rideDetailsListener.onRideDone()
    }

    private fun updateBottomSheetBackground(status: PassengerStatus) {
        // Only ONBOARD gets the dark background; every other status, such as DROPPED_OFF, uses the
        // standard one.
        innerContentView.background = when (status) {
            PassengerStatus.ONBOARD -> ContextCompat.getDrawable(context, R.drawable.ralbetia_bottom_sheet_dark)
            else -> ContextCompat.getDrawable(context, R.drawable.ralbetia_bottom_sheet)
        }
    }

    // ###################################
    // -----------------------------------
    //           Public Methods
    // -----------------------------------
    // ###################################
    //region Public Methods

    fun checkForTutorials() {
        initTutorials()
    }

    fun updateBookingComment(comment: String) {
        mRideDetailsBottomSheetView.updateBookingComment(comment)
    }

    fun updateBookingInfo(bookingInfo: PCurrentBookingInfo) {
        // On a sheet built from a proposition there is no booking, so the status is not stored,
        // but the background and views are still updated.
        booking?.passengerStatus = bookingInfo.passengerStatus
        updateBottomSheetBackground(bookingInfo.passengerStatus)
        // The comment comes from the stored booking, so it is null on proposition sheets.
        mRideDetailsBottomSheetView.updateTopInfoView(bookingInfo, booking?.comment)
        mRideDetailsBottomSheetView.updateTripMapInfo(bookingInfo.tripMap)
    }

    fun updatePassengerSeatsInfo(booking: PBooking) {
        mRideDetailsBottomSheetView.updateBookingTags(booking)
    }

    fun showRideToRateView() {
        // The sheet is expanded, the inner area is cleared and its background reset to the light
        // one, and the rating form is then built in its place.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        (innerContentView as ViewGroup).removeAllViews()
        (innerContentView as ViewGroup).background =
            ContextCompat.getDrawable(context, R.drawable.ralbetia_bottom_sheet)
        initRideToRateView(context, this, booking!!)
        // Set after the form is built, so that a later collapse triggers onRideDone through
        // onBottomSheetCollapsed.
        booking?.passengerStatus = PassengerStatus.DROPPED_OFF
    }

    //endregion
}
