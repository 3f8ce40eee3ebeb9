/*
 * Feeds a list of past bookings to a RecyclerView: rows are inflated from item_past_booking, each
 * PastRidesVH gets the shared listener, and each bind passes the booking at that position.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R

class PastRidesAdapter(
    private val context: Context,
    private val listener: BookingDetailsDelegate,
    private val bookings: List<PBooking>
) : RecyclerView.Adapter<PastRidesVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PastRidesVH {
        val view: View = LayoutInflater.from(context)
            .inflate(
                R.layout.item_past_booking,
                parent,
                false
            )
        return PastRidesVH(view, listener)
    }

    override fun getItemCount(): Int = bookings.size

    override fun onBindViewHolder(holder: PastRidesVH, position: Int) {
        // Positions index straight into the list, so row n shows bookings[n].
        val booking = bookings[position]
        holder.bindView(booking)
    }
}
