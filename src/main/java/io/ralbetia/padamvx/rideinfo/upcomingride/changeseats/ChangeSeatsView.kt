/*
 * Builds the passenger-change sheet for an existing booking and keeps the seat counts the user
 * settles on. Counts start from the booking's standard seats and requested access seats.
 * onPlusClicked and onMinusClicked then overwrite them as PickerView and ExtraSeatsAdapter rows
 * report back through this class, which is their PlusOrMinusDelegate. Callers read the counts
 * through the getters and comparison helpers; the confirm and cancel buttons only get their labels
 * here.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.changeseats

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonSecondary
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.seats.PickerView
import io.ralbetia.padamvx.bookingsearch.seats.SeatActivity
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.utils.views.plusorminusview.PlusOrMinusDelegate

class ChangeSeatsView (private val context: Context, private val mBooking: PBooking) :
    PlusOrMinusDelegate {

    private var standardSeat:Int
    private var extraAccessSeat:Int

    /**
     * Init blocks and property initializers run in textual order, so the counts are set before
     * VIEW_NAME, view and the second init block.
     */
    init {
        standardSeat = mBooking.standardSeat
        extraAccessSeat = mBooking.accessExtraSeat.requestedAccessSeats
    }
    val VIEW_NAME = PVXAnalyticsManager.View.CARD_EDIT_PASSENGER_RIDE.rawValue()

    /**
     * Inflated without a parent; the caller takes this public view and places it.
     */
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_sheet_change_booking_passengers, null, false)!!

    /**
     * Set to null before the second init block runs, so initRecyclerSeats can assign it without
     * being overwritten afterwards.
     */
    private var extraSeatsAdapter: ExtraSeatsAdapter? = null
    private var standardView: PickerView? = null

    fun getStandardSeatsValue() = standardSeat
    fun getAccessSeatsValue() = extraAccessSeat

    init {
        Ralbetia.analyticsManager?.track(VIEW_NAME, PAnalyticsManager.EventType.APPEAR)

        initTitle()
        // Access rows are built only when the parameters enable access and requested seats is not
        // -1, and this happens before the standard picker because initStandardSeatView reads
        // extraSeatsAdapter.
        if (ParametersManager.isAccessEnabled() && mBooking.accessExtraSeat.requestedAccessSeats != -1) {
            initRecyclerSeats()
        }
        initStandardSeatView()
        initConfirmButton()
        initCancelButton()
    }

    /**
     * Picks the count to overwrite by matching viewType against each seat type's content string; a
     * viewType matching neither leaves both counts and analytics untouched.
     */
    override fun onPlusClicked(newCurrentValue: Int, viewType: String, fieldTag: String) {
        if (viewType == SeatActivity.SEAT_TYPE.STANDARD_SEAT.content) {
            standardSeat = newCurrentValue
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, fieldTag, PAnalyticsManager.DataType.TYPE, context.getString(R.string.STANDARD_SEATS))
        }
        else
            if (viewType == SeatActivity.SEAT_TYPE.ACCESS_SEAT.content) {
                extraAccessSeat = newCurrentValue
                Ralbetia.analyticsManager?.trackClic(VIEW_NAME, fieldTag, PAnalyticsManager.DataType.TYPE, context.getString(R.string.ACCESS_SEATS))
            }
    }
    override fun onMinusClicked(newCurrentValue: Int, viewType: String, fieldTag: String) {
        if (viewType == SeatActivity.SEAT_TYPE.STANDARD_SEAT.content) {
            standardSeat = newCurrentValue
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, fieldTag, PAnalyticsManager.DataType.TYPE, context.getString(R.string.STANDARD_SEATS))
        }
        else
            if (viewType == SeatActivity.SEAT_TYPE.ACCESS_SEAT.content) {
                extraAccessSeat = newCurrentValue
                Ralbetia.analyticsManager?.trackClic(VIEW_NAME, fieldTag, PAnalyticsManager.DataType.TYPE, context.getString(R.string.ACCESS_SEATS))
            }
    }

    /**
     * Compares a previous value with the current count, e.g. booking had 2 standard seats, user
     * now has 3, so this returns true.
     */
    fun isStandardSeatValueDifferent(oldCurrentValue: Int): Boolean {
        return (oldCurrentValue != getStandardSeatsValue())
    }
    fun isAccessSeatValueDifferent(oldCurrentValue: Int): Boolean {
        return (oldCurrentValue != getAccessSeatsValue())
    }
    /**
     * False only when both counts are exactly 0.
     */
    fun areSeatsFilled() : Boolean {
        return getStandardSeatsValue() != 0 || getAccessSeatsValue() != 0
    }

    private fun initTitle() {
        view.findViewById<PUITextviewTitlePage>(R.id.tv_passenger_seats_title).text = context.getString(R.string.ACTION_CHANGE_PASSENGER)
    }
    private fun initStandardSeatView() {
        // Passes 1 when no access adapter was created and 0 otherwise, so an access-disabled
        // booking gets 1.
        val isResetEnabled = if (extraSeatsAdapter == null) 1 else 0
        standardView = PickerView(context, this, view.findViewById<View>(R.id.view_standard_seats).findViewById(R.id.block_item_seat),
            SeatActivity.SEAT_TYPE.STANDARD_SEAT.content, context.getString(R.string.LABEL_STANDARD_SEATS), isResetEnabled,
            ParametersManager.currentTerritoryParams.bookingFeatures.maxSeatsInBus, standardSeat)
    }
    /**
     * The adapter holds a one-item list with the booking's access seat, but the recycler only
     * receives it when the territory extras include access; the adapter stays non-null either way.
     */
    private fun initRecyclerSeats() {
        extraSeatsAdapter = ExtraSeatsAdapter(context,arrayListOf(mBooking.accessExtraSeat), this)

        val extras = ParametersManager.currentTerritoryParams.extras
        if (extras != null && extras.access != null){
            view.findViewById<RecyclerView>(R.id.recycler_seats).layoutManager = LinearLayoutManager(context)
            view.findViewById<RecyclerView>(R.id.recycler_seats).adapter = extraSeatsAdapter
        }
    }
    private fun initConfirmButton(){
        view.findViewById<PUIButtonPrimary>(R.id.btn_confirm).text = context.getString(R.string.ACTION_CONFIRM)
    }
    private fun initCancelButton(){
        view.findViewById<PUIButtonSecondary>(R.id.btn_cancel).text = context.getString(R.string.ACTION_CANCEL)
    }

}
