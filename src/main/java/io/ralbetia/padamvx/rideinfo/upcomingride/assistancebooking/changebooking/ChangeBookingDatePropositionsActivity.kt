/*
 * Shows alternative DRT propositions for changing a booking's date and lets the user confirm one.
 * onCreate unpacks a single serializable HashMap extra, stores the booking and request id, then
 * builds the search-date line, the pickup/dropoff block and a propositions view. The propositions
 * view reports choices through the PropositionsSliderDelegate callbacks; only propositionValidated
 * acts, sending the request id, booking id and proposition id to changeBookingValidate. On success
 * the updated booking's JSON goes to the myRide deep node; on failure an error dialog appears and
 * the user stays on this screen.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking

import android.os.Bundle
import android.widget.Toast

import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PFixedLineProposition
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewRideParams
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views.PropositionsSliderDelegate
import io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views.RidePropositionsView
import io.ralbetia.padamvx.navigation.jumpTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.DeepNodes
import io.ralbetia.padamvx.utils.views.bookinginfo.PickupDropoffView
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.getString

import java.text.DateFormat
import java.util.Date

class ChangeBookingDatePropositionsActivity : ActivityNode(), PropositionsSliderDelegate {


    /**
     * Set in onCreate from the extras map and read only during validation, so validation can only
     * follow onCreate.
     */
    private lateinit var mBookingToChange: PBooking
    /**
     * Stays -1 until onCreate copies the request id from the extras; it is passed unchanged to
     * changeBookingValidate.
     */
    private var mRequestId: Int = -1
    override val name = "Activity_MODIFY_BOOKING_PROPOSITIONS"

    companion object {
        /**
         * Used only as the key in the outgoing result map, never to read the incoming one.
         */
        private const val EXTRA_BOOKING = "extra-booking"
        private const val EXTRA_DATE_SEARCH = "extra-date-search"
        /**
         * The incoming booking is read under this key, not under EXTRA_BOOKING.
         */
        private const val EXTRA_TEST = "extra-test"
        private const val EXTRA_PROPOSITIONS = "extra-propositions"
        private const val EXTRA_REQUEST_ID = "extra-request-id"
        private const val EXTRA_RESTRICTION_TYPE = "extra-restriction-type"
    }

    override fun propositionSelected(proposition: PRideProposition) {

    }

    override fun propositionValidated(proposition: PDRTProposition) {
        validateChangeBooking(proposition)
    }

    override fun propositionSeeMore(proposition: PFixedLineProposition) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_booking_date_propositions)
        // All values come from one map stored under "extra-hashmap". Each cast below throws if its
        // entry is missing or has another type, so callers must fill all five keys read here.
        val data = intent.getSerializableExtra("extra-hashmap") as HashMap<String, Any>
        mBookingToChange = data[EXTRA_TEST] as PBooking
        mRequestId = data[EXTRA_REQUEST_ID] as Int
        // Unchecked cast: element types are not verified here, only when the items are used.
        val propositions = data[EXTRA_PROPOSITIONS] as List<PDRTProposition>
        val searchDate = data[EXTRA_DATE_SEARCH] as Date
        val searchDateType = data[EXTRA_RESTRICTION_TYPE] as TimeRestrictionType
        initView(mBookingToChange.pickupNode, mBookingToChange.dropoffNode, propositions,
            searchDate, searchDateType, mBookingToChange.requestedSeats)

    }

    private fun initView(bookingPickup: PNode, bookingDropoff: PNode, propositions: List<PDRTProposition>,
                         dateSearch: Date, dateSearchType: TimeRestrictionType, requestedSeats:Int) {
        initDateSearchView(dateSearch, dateSearchType)
        initBookingInfoView(bookingPickup, bookingDropoff)
        initPropositionsView(propositions, requestedSeats)
    }


    private fun initDateSearchView(dateSearch: Date, dateSearchType: TimeRestrictionType) {
        val date = DateFormatter.formatDateWithoutYear(dateSearch)
        val time = DateFormatter.formatTime(dateSearch, DateFormat.SHORT)
        // Joins the year-less date, ". ", the label looked up from dateSearchType.value, a space
        // and the short-style time.
        val text = date + ". " + getString(this, dateSearchType.value) + " " + time
        findViewById<PUITextviewRideParams>(R.id.tv_change_bookings_search_date).setText(text)
    }

    private fun initBookingInfoView(bookingPickup: PNode, bookingDropoff: PNode) {
        PickupDropoffView(this, findViewById(R.id.block_change_booking_pickup_dropoff_info), bookingPickup, bookingDropoff)
    }

    private fun initPropositionsView(propositions: List<PDRTProposition>, requestedSeats: Int) {
        RidePropositionsView(this, this, findViewById(R.id.block_propositions), propositions, requestedSeats)
    }

    private fun validateChangeBooking(selectedProposition: PRideProposition) {
        // The dialog is dismissed first in both the success and error callbacks.
        val loadingDialog = Toolbox.showLoadingDialog(this)
        Ralbetia.api.changeBookingValidate(mRequestId, mBookingToChange.id, selectedProposition.id,
            { bookingModify ->
                loadingDialog.dismiss()
                val dataIntent = HashMap<String, Any>()
                // The modified booking travels as its JSON string under "extra-booking".
                dataIntent[EXTRA_BOOKING] = bookingModify.json.toString()
                Toast.makeText(this, getText(R.string.FLOW_HELPER_BOOKING_MODIFIED), Toast.LENGTH_SHORT).show()
                jumpTo(DeepNodes.myRide, dataIntent)
            }, { error: String, errorCode: Int ->
                loadingDialog.dismiss()
                // The error dialog's single button uses the OK label; errorCode is not used.
                val message = getString(R.string.ACTION_OK)
                Toolbox.showErrorDialog(this, error, null, message, null, null)
            })
    }

}
