/*
 * Shows one booking. The booking JSON passed in the node data is parsed once in onCreate into
 * mBooking, which the map fragment, the bottom sheet and every API call then use. While the
 * activity is resumed, the ride info service runs and calls didUpdateRideInfo, which refreshes the
 * sheet and the bus marker and, once each, the tutorials and the rating view. Menu, sheet and map
 * callbacks track the click, show a loading dialog where a request is made, and give that dialog
 * to a separate success or error handler class.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PassengerStatus
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.LocationButtonDelegate
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.rideinfo.bottomridedetails.RideDetailsActionsDelegate
import io.ralbetia.padamvx.rideinfo.bottomridedetails.bottomsheet.UpcomingRideBottomSheet
import io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.cancelbooking.CancellationReasonBookingView
import io.ralbetia.padamvx.rideinfo.upcomingride.changeseats.ChangeSeatsView
import io.ralbetia.padamvx.rideinfo.upcomingride.commentbooking.CommentBookingView
import io.ralbetia.padamvx.rideinfo.upcomingride.commentbooking.CommentBookingViewListener
import io.ralbetia.padamvx.utils.map.DirectionType
import io.ralbetia.padamvx.utils.map.MapFragment
import io.ralbetia.padamvx.utils.map.MapStateListenerDelegate
import io.ralbetia.padamvx.utils.map.MarkerType
import io.ralbetia.padamvx.utils.map.PositionManager
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PRideInfoServiceDelegate
import io.ralbetia.utils.Toolbox
import org.json.JSONObject

/**
 * An upcoming ride ("extra-booking", its JSON): the map of the trip and the ride details sheet,
 * kept up to date by [Ralbetia.rideInfoService]; the menu changes the seats or the date, or
 * cancels with a reason.
 */
class UpcomingRideActivity : ActivityNode(), RideDetailsActionsDelegate, LocationButtonDelegate,
    CommentBookingViewListener, PRideInfoServiceDelegate {

    override val name: String = Nodes.ACTIVITY_CURRENTRIDE
    /**
     * Screen name used for the appear event and for every click tracked from the sheet and map
     * callbacks.
     */
    private val SCREEN_NAME = PVXAnalyticsManager.Screen.MY_RIDE.rawValue()

    /**
     * Set in onCreate. Every later callback reads it, so any access before onCreate throws.
     */
    lateinit var mBooking: PBooking
    lateinit var upcomingRideBottomSheet: UpcomingRideBottomSheet
    /**
     * Holds the last seats dialog shown, and commentBookingDialog the last comment dialog. Both
     * are public, so other objects given this activity can reach them.
     */
    var changeBookingSeatDialog: BottomSheetDialog? = null
    var commentBookingDialog: CommentBookingView? = null
    private lateinit var mMap: MapFragment
    /**
     * These flags make the rating view and the tutorial check run only once per activity instance,
     * however many ride updates arrive.
     */
    private var isRateShown = false
    private var areTutorialsChecked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upcoming_ride)
        val data = getData()
        // The cast throws if the data has no "extra-booking" string, and JSONObject throws on
        // malformed JSON, so the page cannot open without a readable booking.
        mBooking = PBooking(JSONObject(data?.get("extra-booking") as String))
        Ralbetia.analyticsManager?.track(SCREEN_NAME, PAnalyticsManager.EventType.APPEAR)

        // The map starts centred on the pickup node. The full itinerary, from departure through
        // pickup and dropoff to destination, is drawn only from onMapReady.
        mMap = MapFragment.newInstance(mBooking.pickupNode.latLng(), object : MapStateListenerDelegate {
            override fun onMapReady() = mMap.displayFullItinerary(this@UpcomingRideActivity, mBooking.departurePosition,
                mBooking.pickupNode, mBooking.dropoffNode, mBooking.destinationPosition)
        })
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved; the cost is that the transaction is missing from that saved state.
        supportFragmentManager.beginTransaction().replace(R.id.block_upcoming_ride_map, mMap).commitAllowingStateLoss()
        upcomingRideBottomSheet = UpcomingRideBottomSheet(this, findViewById(R.id.block_upcoming_ride_bottom), mBooking, this, this)

        // The comparison with true means a missing or non-Boolean "extra-save-ride" value shows no
        // snackbar.
        if (data?.get("extra-save-ride") == true) Toolbox.showSuccessSnackBar(this, getString(R.string.TEXT_RIDE_BOOKED))
    }

    override fun onResume() {
        super.onResume()
        // The service is started here and stopped in onPause before super, so ride updates only
        // run while the page is in front.
        Ralbetia.rideInfoService.start(this, mBooking)
    }

    override fun onPause() {
        Ralbetia.rideInfoService.stop()
        super.onPause()
    }

    private fun LocationPosition.latLng() = LatLng(position.latitude, position.longitude)

    //region Ride info
    override fun didUpdateRideInfo() {
        val info = Ralbetia.rideInfoService.ride.currentInfo
        upcomingRideBottomSheet.updateBookingInfo(info)
        // The tutorials point at the ride info views, built by the first update
        if (!areTutorialsChecked) {
            areTutorialsChecked = true
            upcomingRideBottomSheet.checkForTutorials()
            Ralbetia.tutorialManager.showQueuedShowCases()
        }
        // Only the latest driver position is shown: the old bus marker is cleared before the new
        // one is placed, labelled with the bus plate.
        info.driverLocation?.let {
            mMap.clearMarker(MarkerType.BUS)
            mMap.displayMarker(MarkerType.BUS, mBooking.busProfile.plate, LatLng(it.latitude, it.longitude), showInfo = false)
        }
        // This is checked on every update, but the rating view opens only the first time the
        // passenger is reported as DROPPED_OFF.
        if (info.passengerStatus == PassengerStatus.DROPPED_OFF && !isRateShown) {
            isRateShown = true
            upcomingRideBottomSheet.showRideToRateView()
        }
    }

    /**
     * A failed update only shows the error text as a short toast; the page stays open and the
     * service is not stopped here.
     */
    override fun didFailedUpdate(error: String, status: Int) = Toolbox.showShortToast(this, error)

    /**
     * When the service reports the ride as done, the page closes.
     */
    override fun onRideDone() = finish()
    //endregion

    //region Map
    override fun onClickPickup(pickup: PNode, fieldTag: String) = focus(pickup, fieldTag)

    override fun onClickDropoff(dropoff: PNode, fieldTag: String) = focus(dropoff, fieldTag)

    /**
     * Besides focusing the map on the pickup, this draws the walking path from the booking's
     * departure position to the pickup node.
     */
    override fun onClickGoToPickup(pickup: PNode, fieldTag: String) {
        focus(pickup, fieldTag)
        mMap.drawWalkPolyline(this, mBooking.departurePosition.latLng(), pickup.latLng(), DirectionType.WALK_DEPARTURE)
    }

    override fun onClickDeparture(departure: LocationPosition) = mMap.animateMapFocus(departure.latLng())

    override fun onClickDestination(destination: LocationPosition) = mMap.animateMapFocus(destination.latLng())

    /**
     * Shared by the pickup and dropoff clicks: tracks the click under fieldTag, then animates the
     * map to the node.
     */
    private fun focus(node: PNode, fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
        mMap.animateMapFocus(node.latLng())
    }

    override fun onClickLocationButton() {
        // Without location permission, this only requests it and returns, so the user must tap
        // again after granting it.
        if (!PositionManager.isPermissionGranted(this)) return PositionManager.requestPositionPermissions(this)
        mMap.displayCurrentLocationMarker()
        // The same loading dialog goes to both the success and the error handler of the locate
        // call.
        val loading = Toolbox.showLoadingDialog(this)
        PositionManager.locate(this, CurrentLocationHandler(loading), CurrentLocationErrorHandler(loading, this))
    }
    //endregion

    //region Driver, payment, comment
    override fun onClickCallDriver(phoneNumber: String, fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
        // The phone number is the dialog message. The validate action gets a
        // CallDriverDialogHandler built with that same number.
        PUIKitToolbox.showRalbetiaCustomDialog(this, message = phoneNumber, positiveText = getString(R.string.ACTION_CALL_DRIVER),
            negativetext = getString(R.string.ACTION_CANCEL), validate = CallDriverDialogHandler(phoneNumber, this))
    }

    /**
     * Passes the booking received from the sheet, not mBooking, to the invoice page under the same
     * "extra-booking" key that this page reads.
     */
    override fun onClickPaymentInfo(booking: PBooking) = navigateTo(Nodes.paymentInvoicePage, hashMapOf<String, Any>("extra-booking" to booking))

    override fun onClickBookingComment(booking: PBooking, fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
        // The dialog is stored and shown at once, with this activity as its listener.
        commentBookingDialog = CommentBookingView(this, booking, this).also { it.show() }
    }

    override fun onConfirmClicked(comment: String) {
        val loading = Toolbox.showLoadingDialog(this)
        // This always updates the comment of mBooking, whatever booking onClickBookingComment was
        // given.
        Ralbetia.api.updateBookingComment(mBooking.id, comment, ConfirmClickedSuccessHandler(loading, this), ConfirmClickedErrorHandler(loading, this))
    }
    //endregion

    //region Edit menu: seats, date, cancel
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_upcoming_ride, menu)
        // The seats entry is hidden unless the parameters enable changing booking seats.
        menu?.findItem(R.id.action_upcoming_ride_seats)?.isVisible = ParametersManager.isChangeBookingSeatsEnabled()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Items handled here fall through to the click tracking and return true. Any other item
        // returns the parent's result early, without tracking.
        when (item.itemId) {
            R.id.action_upcoming_ride_seats -> showChangeSeats()
            R.id.action_upcoming_ride_date -> navigateTo(Nodes.modifyBookingPage, hashMapOf<String, Any>("extra-booking" to mBooking))
            // Cancelling first asks for confirmation. Confirming dismisses the prompt, then sends
            // the cancel request with its own loading dialog.
            R.id.action_upcoming_ride_cancel -> PUIKitToolbox.showRalbetiaCustomDialog(this,
                getString(R.string.PAGE_TITLE_CANCELLATION_BOOKING_POPUP), null, getString(R.string.ACTION_CONFIRM),
                getString(R.string.ACTION_CANCEL), { dialog ->
                    dialog.dismiss()
                    val loading = Toolbox.showLoadingDialog(this)
                    Ralbetia.api.cancelBooking(mBooking.id, CancelBookingSuccessHandler(loading, this), CancelBookingErrorHandler(loading, this))
                })
            else -> return super.onOptionsItemSelected(item)
        }
        // The tracked field is the menu item's title, so the tag follows the text shown to the
        // user.
        Ralbetia.analyticsManager?.trackClic(PVXAnalyticsManager.View.MENU_EDIT_RIDE.rawValue(), item.title.toString())
        return true
    }

    /**
     * A new ChangeSeatsView and dialog are built on each call. Confirm does nothing until
     * areSeatsFilled is true, and the dialog is not dismissed here when the request is sent.
     */
    private fun showChangeSeats() {
        val seatsView = ChangeSeatsView(this, mBooking)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(seatsView.view)
        seatsView.view.findViewById<View>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        seatsView.view.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            if (seatsView.areSeatsFilled()) {
                val loading = Toolbox.showLoadingDialog(this)
                // The standard and accessible seat counts are sent together in one request.
                Ralbetia.api.changePassengerSeats(mBooking.id, seatsView.getStandardSeatsValue(),
                    requestAccessSeat = seatsView.getAccessSeatsValue(),
                    success = ChangePassengerSeatsSuccessHandler(loading, this),
                    failure = ChangePassengerSeatsErrorHandler(loading, this))
            }
        }
        changeBookingSeatDialog = dialog
        dialog.show()
    }

    /**
     * Fetches the cancellation reasons; the success handler also receives the booking they are
     * for.
     */
    fun showCancellationReasons(booking: PBooking) {
        val loading = Toolbox.showLoadingDialog(this)
        Ralbetia.api.getCancellationReasons(ShowCancellationReasonsHandler(loading, this, booking), ShowCancellationReasonsErrorHandler(loading, this))
    }

    // The booking is cancelled already: the reason is optional, closing the dialog leaves the page
    fun initCancellationReasonsDialog(booking: PBooking, reasons: List<String>) {
        val reasonView = CancellationReasonBookingView(this, booking, reasons)
        // setCancelable(false) stops back presses and outside taps from dismissing the dialog, so
        // one of its two buttons must be used.
        AlertDialog.Builder(this)
            .setView(reasonView.view)
            .setCancelable(false)
            .setPositiveButton(R.string.ACTION_VALIDATE) { _, _ ->
                val loading = Toolbox.showLoadingDialog(this)
                // The request uses the id of the booking passed in, together with the selected
                // reason and the free comment.
                Ralbetia.api.commentCancelledBooking(booking.id, reasonView.getSelectedReason(), reasonView.getComment(),
                    SetCancellationReasonSuccessHandler(loading, this), SetCancellationReasonErrorHandler(loading, this))
            }
            .setNegativeButton(R.string.ACTION_CANCEL) { _, _ -> finish() }
            .show()
    }
    //endregion
}
