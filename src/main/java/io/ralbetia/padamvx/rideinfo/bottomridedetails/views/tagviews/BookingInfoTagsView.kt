/*
 * Builds a horizontal row of small tags summarising a booking or a ride proposition: date,
 * passenger count, price, line type or trip duration. Each init helper creates a PUITextviewTag,
 * fills in its text or icon and appends it to bookingTags in a set order. initTagListView then
 * hands that list to a new BookingInfoTagAdapter. The constructor does this for whichever of
 * booking and proposition is non-null. The public update methods clear the list before rebuilding
 * it, so repeated updates do not pile up tags.
 */
package io.ralbetia.padamvx.rideinfo.bottomridedetails.views.tagviews

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PFixedLineProposition
import io.ralbetia.models.backend.PPayment
import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTag
import io.ralbetia.padamvx.R
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import java.text.DateFormat
import java.util.Date

class BookingInfoTagsView(private val context: Context,
                          parent: ViewGroup,
                          booking: PBooking? = null,
                          proposition: PRideProposition? = null,
                          passengerNumber: Int? = null
) {

    private val mView = LayoutInflater.from(context).inflate(R.layout.view_booking_info_tags, parent, false)

    /**
     * Shared by every init helper and by each adapter created in initTagListView. Its insertion
     * order is the on-screen order.
     */
    private val bookingTags = arrayListOf<PUITextviewTag>()

    init {
        // If both booking and proposition are passed, both sets of tags go into the same list, and
        // the second initTagListView call replaces the first adapter.
        booking?.let {
            initView(it)
        }
        proposition?.let {
            initView(it, passengerNumber)
        }
        parent.removeAllViews()
        parent.addView(mView)
    }

    private fun updateView(booking: PBooking) {
        bookingTags.clear()
        initView(booking)
    }

    private fun updateView(proposition: PRideProposition, passengerNumber: Int? = null) {
        bookingTags.clear()
        initView(proposition, passengerNumber)
    }

    private fun initView(booking: PBooking) {
        initDateTag(booking.pickupTime)
        initPassengerNumberTag(booking.requestedSeats)
        initPriceTag(booking.payment.amount, booking.payment.mode)
        initTagListView()
    }

    private fun initView(proposition: PRideProposition, passengerNumber: Int? = null) {
        // Only the two listed proposition types add tags here. Any other PRideProposition
        // contributes just the passenger tag, and only if a count was given.
        when (proposition) {
            is PDRTProposition -> initViewDRT(proposition)
            is PFixedLineProposition -> initViewFixedLines(proposition)
        }
        passengerNumber?.let { initPassengerNumberTag(passengerNumber) }
        initTagListView()
    }

    private fun initViewDRT(proposition: PDRTProposition) {
        if(ParametersManager.isFixedLinesEnabled())
            initTADTag(context.getString(R.string.LABEL_DRT))
        initDateTag(proposition.pickupDateTime)
        initPriceTag(proposition.price)
    }

    private fun initViewFixedLines(proposition: PFixedLineProposition) {
        initFixedLineTag(context.getString(R.string.LABEL_FIXED_LINE))
        initTripDuration(proposition.duration)
    }

    private fun initPriceTag(price: Double, mode: PPayment.Mode? = null) {
        val tag  = PUITextviewTag(context)
        // A price of -1.0, or payment being disabled in ParametersManager, means no price tag is
        // added.
        if(ParametersManager.isPaymentEnabled() && price !=-1.0){
            tag.show()
            val amount = Toolbox.formatPrice(price.toString(), ParametersManager.getCurrency())
            // Credit payments use the credits label, with the price formatted without a currency.
            // Card, on-board, absent or any other mode shows the currency-formatted amount.
            tag.text = when (mode){
                PPayment.Mode.CB,
                PPayment.Mode.ONBOARD,
                null -> amount
                PPayment.Mode.CREDIT -> String.format(context.getString(R.string.LABEL_NUMBER_CREDITS), Toolbox.formatPrice(price.toString()))
                else -> amount
            }
            bookingTags.add(tag)
        }else{
            tag.remove()
        }

    }

    private fun initDateTag(date: Date) {
        val tag = PUITextviewTag(context)
        tag.text = DateFormatter.formatDate(date, DateFormat.SHORT)
        bookingTags.add(tag)

    }

    private fun initTADTag(text: String) {
        val tag = PUITextviewTag(context)
        tag.text = text
        bookingTags.add(tag)
    }

    private fun initFixedLineTag(text: String) {
        val tag = PUITextviewTag(context)
        tag.text = text
        bookingTags.add(tag)
    }

    private fun initTripDuration(duration: Int) {
        val tag = PUITextviewTag(context)
        tag.text = String.format(context.getString(R.string.LABEL_MINUTES), "$duration")
        bookingTags.add(tag)
    }

    /**
     * The passenger tag carries the ic_passenger icon, which InfoTagVH passes to initDrawable when
     * binding.
     */
    private fun initPassengerNumberTag(passengerNumber: Int) {
        val tag = PUITextviewTag(context)
        tag.text = passengerNumber.toString()
        tag.icon = ContextCompat.getDrawable(context, R.drawable.ic_passenger)
        bookingTags.add(tag)
    }

    fun updateBookingTagsInfo(booking: PBooking){
        updateView(booking)
    }

    fun updatePropositionTagsInfo(proposition: PRideProposition, passengerNumber: Int? = null) {
        updateView(proposition, passengerNumber)
    }

    private fun initTagListView() {
        // Every rebuild sets a fresh adapter and layout manager instead of notifying the existing
        // adapter of changes.
        mView.findViewById<RecyclerView>(R.id.list_tags).adapter = BookingInfoTagAdapter(context, bookingTags)
        mView.findViewById<RecyclerView>(R.id.list_tags).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

}
