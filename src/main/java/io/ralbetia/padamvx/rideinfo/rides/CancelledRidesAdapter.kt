/*
 * Feeds a list of cancelled bookings to a RecyclerView, inflating item_cancelled_booking rows and
 * binding the booking at each position to CancelledRidesVH.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R

class CancelledRidesAdapter(
    private val context: Context,
    private val listener: BookingDetailsDelegate,
    private val bookings: List<PBooking>
) : RecyclerView.Adapter<CancelledRidesVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CancelledRidesVH {
        // The row is not attached here because RecyclerView adds it to the parent itself; the
        // parent is passed so its layout params apply.
        val view: View = LayoutInflater.from(context)
            .inflate(
                R.layout.item_cancelled_booking,
                parent,
                false
            )
        // Every holder gets the same listener, so a tap on any row reaches one
        // BookingDetailsDelegate.
        return CancelledRidesVH(view, listener)
    }

    override fun getItemCount(): Int = bookings.size

    override fun onBindViewHolder(holder: CancelledRidesVH, position: Int) {
        val booking = bookings[position]
        holder.bindView(booking)
    }
}
