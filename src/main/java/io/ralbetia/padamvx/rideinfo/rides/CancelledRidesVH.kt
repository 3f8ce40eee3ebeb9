/*
 * Binds one cancelled booking. It resets the driver tag and the explain button, builds a
 * BookingThumbnailView inside block_booking_info, and picks which extra element to show from the
 * booking's cancellation state. It then makes the whole row open the booking's details through the
 * listener.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonArrow
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTag
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class CancelledRidesVH(
    private val container: View,
    private val listener: BookingDetailsDelegate
) : RecyclerView.ViewHolder(container) {

    private var mBooking: PBooking? = null

    fun bindView(booking: PBooking) {
        mBooking = booking
        initDefaultBookingInfoView(booking)
        // Branches are checked in order: a booking cancelled by the driver gets only the tag, one
        // with a cancellation reason keeps the button removed, and any other shows the explain
        // button.
        when {
            booking.hasBeenCancelledByDriver() -> initCancelledByDriverView()
            booking.hasCancelledReason() -> container.findViewById<PUIButtonArrow>(R.id.btn_explain_show)
                .remove()
            else -> initExplainButton(booking)
        }
        manageOnClickBooking(booking)
    }

    private fun initDefaultBookingInfoView(booking: PBooking) {
        // Both elements are reset on every bind because holders are recycled and could otherwise
        // keep the tag or button of an earlier booking.
        container.findViewById<PUITextviewTag>(R.id.tag_cancelled_by_driver).remove()
        container.findViewById<PUIButtonArrow>(R.id.btn_explain_show).remove()
        BookingThumbnailView(
            context = container.context,
            parent = container.findViewById(R.id.block_booking_info),
            booking = booking
        )
    }

    private fun initExplainButton(booking: PBooking) {
        container.findViewById<PUIButtonArrow>(R.id.btn_explain_show).show()
        container.findViewById<PUIButtonArrow>(R.id.btn_explain_show)
            .setText(container.context.getString(R.string.ACTION_EXPLAIN_WHY))
        // The button and the whole row both call onClickDetails with the same booking.
        container.findViewById<PUIButtonArrow>(R.id.btn_explain_show).setOnClickListener {
            listener.onClickDetails(booking)
        }
    }

    private fun initCancelledByDriverView() {
        container.findViewById<PUITextviewTag>(R.id.tag_cancelled_by_driver).show()
        container.findViewById<PUITextviewTag>(R.id.tag_cancelled_by_driver)
            .setText(container.context.getString(R.string.LABEL_NO_SHOW))
    }

    private fun manageOnClickBooking(booking: PBooking) {
        container.setOnClickListener {
            listener.onClickDetails(booking)
        }
    }
}
