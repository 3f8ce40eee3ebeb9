/*
 * Inflates the booking thumbnail layout into a parent container, replacing whatever the parent
 * held, and fills it from either a saved booking or a ride proposition. Both constructors run init
 * first, so the view and context fields are set before any initView step writes to the widgets.
 * Both paths show the pickup date, pickup node and dropoff node. The proposition path also shows
 * the passenger count and, only when ticketing is disabled and the proposition is a
 * PDRTProposition, its initial price. The formatted date and time stay in public fields so that
 * setRideAtBookingDateTitle can later rebuild the title with different wording.
 */
package io.ralbetia.padamvx.utils.views.bookinginfo

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.ralbetia_android_design_system_module.puiutils.show
import io.ralbetia.padamvx.R
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.setUpperBoldText

import java.text.DateFormat
import kotlinx.android.synthetic.main.view_booking_thumbnail.view.*

import java.util.Date

class BookingThumbnailView {

    private lateinit var view: View
    private lateinit var context: Context
    /**
     * Filled once by initBookingDate during construction and read again by
     * setRideAtBookingDateTitle, which has no Date of its own to format.
     */
    var date: String = ""
    var time: String = ""

    constructor(context: Context, parent: ViewGroup, booking: PBooking) {
        init(context, parent)
        initView(booking)
    }

    constructor(context: Context, parent: ViewGroup, proposition: PRideProposition, passengerNumber: Int) {
        init(context, parent)
        initView(proposition, passengerNumber)
    }

    private fun init(context: Context, parent: ViewGroup) {
        this.context = context
        // Inflating with attachToRoot false and then clearing the parent leaves this thumbnail as
        // the parent's only child, so building a second thumbnail on the same parent replaces the
        // first one.
        view = LayoutInflater.from(context).inflate(R.layout.view_booking_thumbnail, parent, false)
        parent.removeAllViews()
        parent.addView(view)
    }

    private fun initView(booking: PBooking) {
        initBookingDate(booking.pickupTime)
        initPickupNode(booking.pickupNode)
        initDropoffNode(booking.dropoffNode)
    }

    private fun initView(proposition: PRideProposition, passengerNumber: Int) {
        initBookingDate(proposition.pickupDateTime)
        // The proposition's nodes are nullable, and the !! assertions throw a NullPointerException
        // if either is missing, so callers must pass a proposition with both nodes set.
        initPickupNode(proposition.pickupNode!!)
        initDropoffNode(proposition.dropoffNode!!)
        initBookingPassengerNumber(passengerNumber)
        // If either condition fails, initPriceAmount is never called and the amount view keeps
        // whatever visibility the layout gives it.
        if (!ParametersManager.isTicketingEnabled() && proposition is PDRTProposition) {
            val price = proposition.initialPrice
            initPriceAmount(price)
        }

    }

    private fun initBookingDate(pickupDate: Date) {
        date = DateFormatter.formatDate(pickupDate, DateFormat.MEDIUM)
        time = DateFormatter.formatTime(pickupDate, DateFormat.SHORT)
        initBookingDateTitle(date, time)
    }

    private fun initBookingDateTitle(date: String, time: String) {
        // The resource string is a format with two placeholders, filled with the medium-style date
        // first and then the short-style time.
        view.tv_date_booking.text = String.format(context.getString(R.string.LABEL_DATE_AT_TIME), date, time)
        view.tv_date_booking.typeface = Typeface.DEFAULT_BOLD
        view.tv_date_booking.setTextColor(ContextCompat.getColor(view.context, R.color.colorText))
        view.tv_date_booking.textSize = 17f
    }


    private fun initBookingPassengerNumber(passengerNumber: Int) {
        view.tv_booking_passenger.show()
        view.tv_booking_passenger.text = passengerNumber.toString()
    }

    private fun initPriceAmount(price: Double) {
        // The price is converted to its default Double string before formatting, so a value of
        // 12.5 is passed on as "12.5" together with the configured currency.
        view.tv_amount_booking.text = Toolbox.formatPrice(price.toString(), ParametersManager.getCurrency())
        showBookingPrice()
    }

    private fun initPickupNode(pickup: PNode) {
        view.tv_pickup_node_name.initText(pickup.name)
        view.tv_pickup_node_name.initImage(ContextCompat.getDrawable(view.context, R.drawable.ralbetia_ic_node_pickup)!!)
    }

    private fun initDropoffNode(dropoff: PNode) {
        view.tv_dropoff_node_name.initText(dropoff.name)
        view.tv_dropoff_node_name.initImage(ContextCompat.getDrawable(view.context, R.drawable.ralbetia_ic_node_dropoff)!!)
    }

    /**
     * Checks the ticketing flag again, so if ticketing is enabled a direct call does nothing.
     */
    fun showBookingPrice() {
        if (ParametersManager.isTicketingEnabled().not()) {
            view.tv_amount_booking.show()
        }
    }

    /**
     * Removes the amount view and the remove-booking button together, so the two always disappear
     * as a pair.
     */
    fun removeBookingPrice() {
        view.tv_amount_booking.remove()
        view.btn_remove_booking.remove()
    }

    /**
     * Reuses the stored date and time strings with the past-ride wording, and shrinks the text
     * from the 17f set at construction to 14f.
     */
    fun setRideAtBookingDateTitle() {
        view.tv_date_booking.text = String.format(context.getString(R.string.LABEL_PAST_RIDE_DATE), date, time)
        view.tv_date_booking.setUpperBoldText()
        view.tv_date_booking.textSize = 14f
    }
}
