/*
 * Feeds a fixed list of upcoming bookings into a RecyclerView. Each row is inflated from
 * item_upcoming_booking. The row's holder receives the shared BookingDetailsDelegate for
 * callbacks, and on binding it gets the booking at that row's position.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R

class UpcomingBookingAdapter(
    private val context: Context,
    private val listener: BookingDetailsDelegate,
    private val bookings: List<PBooking>) : RecyclerView.Adapter<UpcomingBookingVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpcomingBookingVH {
        // Rows are inflated with the adapter's own context and are not attached to the parent; the
        // RecyclerView attaches them itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_upcoming_booking, parent, false)
        return UpcomingBookingVH(view, listener)
    }

    override fun getItemCount(): Int {
        return bookings.size
    }

    override fun onBindViewHolder(holder: UpcomingBookingVH, position: Int) {
        // The position indexes straight into bookings, so the list must not change without
        // notifying the adapter.
        holder.bindView(bookings[position])
    }
}
