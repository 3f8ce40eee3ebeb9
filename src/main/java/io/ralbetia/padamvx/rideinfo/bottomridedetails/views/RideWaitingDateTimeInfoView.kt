/*
 * Shows the time part of the bottom ride details: either when pickup is due or, once on board, how
 * many minutes remain. The layout is inflated once, styled by initView and added as the parent's
 * only child. After that, callers push new data through updateBookingPickupTimeInfo or
 * updateOnBoardTimeLeftInfo, each of which resets the title before writing the value. Pickup
 * updates choose between a time/date block and a separate bus-coming line, showing one and calling
 * remove() on the other. isOnTimerMode reports whether the last pickup update wrote a minute
 * countdown.
 */
package io.ralbetia.padamvx.rideinfo.bottomridedetails.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import io.ralbetia.models.backend.PCurrentBookingInfo
import io.ralbetia.padamvx.R
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.getHours
import io.ralbetia.utils.getMinuteLeftFromHours
import io.ralbetia.utils.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.show
import java.text.DateFormat
import java.util.Date

class RideWaitingDateTimeInfoView(private val context: Context, parent: ViewGroup) {

    /**
     * Set to true only by the minute-countdown branch and to false only by the more-than-24-hours
     * date branch. The short-time, bus-coming and on-board paths leave it at its previous value.
     */
    private var mIsTimerMode = false

    private val mView = LayoutInflater.from(context).inflate(R.layout.view_ride_waiting_date_time_info, parent, false)

    init {
        initView()
        parent.removeAllViews()
        parent.addView(mView)
    }

    private fun initView() {
        initBookingDateTimeTitle()
        initBookingPickupTimeView()
    }

    private fun initBookingDateTimeTitle() {
        mView.findViewById<TextView>(R.id.tv_booking_time_info_title).text = context.getString(R.string.LABEL_ARRIVAL_TIME)
    }

    private fun initBookingOnBoardTimeTitle() {
        mView.findViewById<TextView>(R.id.tv_booking_time_info_title).text = context.getString(R.string.LABEL_REMAINING_TIME)
        mView.findViewById<TextView>(R.id.tv_booking_time_info_title).setTextColor(ContextCompat.getColor(context, R.color.ralbetiaColor2White))
    }

    private fun initBookingPickupTimeView() {
        mView.findViewById<TextView>(R.id.tv_booking_estimate_datetime).setBoldText()
        mView.findViewById<TextView>(R.id.tv_booking_estimate_datetime).setTextColor(ContextCompat.getColor(context, R.color.colorTitle))
    }

    private fun initBookingPickupDateTimeText(pickupTime: Date) {
        val text = DateFormatter.formatTime(pickupTime, DateFormat.SHORT)
        mView.findViewById<TextView>(R.id.tv_booking_estimate_datetime).text = text
    }

    private fun initBookingOnBoardTimeLeftText(timeLeft: Int) {
        mView.findViewById<TextView>(R.id.tv_booking_estimate_datetime).text = String.format(context.getString(R.string.LABEL_MINUTES), timeLeft)
        mView.findViewById<TextView>(R.id.tv_booking_estimate_datetime).setTextColor(ContextCompat.getColor(context, R.color.ralbetiaColor2White))
    }

    private fun initBookingPickupDateText(pickupTime: Date) {
        mIsTimerMode = false
        val text = DateFormatter.formatDateWithDayOfWeek(pickupTime)
        mView.findViewById<TextView>(R.id.tv_booking_estimate_datetime).text = text
    }

    private fun initBookingPickupTimerMode(pickupMinLeft: Int) {
        mIsTimerMode = true
        mView.findViewById<TextView>(R.id.tv_booking_estimate_datetime).text = String.format(context.getString(R.string.LABEL_MINUTES), pickupMinLeft)
    }

    private fun initBookingPickupBusComing() {
        mView.findViewById<TextView>(R.id.tv_booking_bus_coming).setBoldText()
        mView.findViewById<TextView>(R.id.tv_booking_bus_coming).setTextColor(ContextCompat.getColor(context, R.color.colorTitle))
        mView.findViewById<TextView>(R.id.tv_booking_bus_coming).text = context.getString(R.string.LABEL_WAITING_FOR_PICKUP_LESS1MINUTES)
    }

    private fun initBookingPickupDateTimeText(bookingInfo: PCurrentBookingInfo) {
        val pickupWaitingTime = bookingInfo.pickupWaitingTime
        // Branches on the waiting time's hours: above 24 shows the weekday date, below 1 goes on
        // to the minute checks, and 1 to 24 shows the short clock time. For example, getHours() of
        // 30 gives the date and 5 gives the time. Exactly 24 also gives the time, because the test
        // is strictly greater than 24.
        if (pickupWaitingTime.getHours() > 24) {
            showPickupWaitingTimeLeftView()
            initBookingPickupDateText(bookingInfo.pickupTime)
        } else if (pickupWaitingTime.getHours() < 1) {
            val minLeft = pickupWaitingTime.getMinuteLeftFromHours()
            // With under two minutes left (0 or 1), the countdown block is replaced by the
            // bus-coming text. Two or more minutes keeps the block and shows the count; for
            // example, 12 fills the minutes label with 12 and turns timer mode on.
            if (minLeft < 2) {
                showBusIsComingView()
                initBookingPickupBusComing()
            } else {
                showPickupWaitingTimeLeftView()
                initBookingPickupTimerMode(minLeft)
            }
        } else {
            showPickupWaitingTimeLeftView()
            initBookingPickupDateTimeText(bookingInfo.pickupTime)
        }
    }

    fun updateOnBoardTimeLeftInfo(timeLeft: Int) {
        initBookingOnBoardTimeTitle()
        initBookingOnBoardTimeLeftText(timeLeft)
    }

    fun updateBookingPickupTimeInfo(bookingInfo: PCurrentBookingInfo) {
        initBookingDateTimeTitle()
        initBookingPickupDateTimeText(bookingInfo)
    }

    /**
     * Returns the value TextView itself, not the whole inflated layout, so callers act on just the
     * displayed time.
     */
    fun getBookingTimeView(): View = mView.findViewById<TextView>(R.id.tv_booking_estimate_datetime)

    private fun showPickupWaitingTimeLeftView() {
        mView.findViewById<TextView>(R.id.tv_booking_bus_coming).remove()
        mView.findViewById<ConstraintLayout>(R.id.block_booking_time_left).show()
    }

    private fun showBusIsComingView() {
        mView.findViewById<ConstraintLayout>(R.id.block_booking_time_left).remove()
        mView.findViewById<TextView>(R.id.tv_booking_bus_coming).show()
    }

    val isOnTimerMode: Boolean get() = mIsTimerMode
}
