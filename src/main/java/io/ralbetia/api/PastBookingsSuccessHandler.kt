/*
 * Converts the reservations array of a bookings response into PBooking objects, in array order,
 * and delivers the list to the success callback.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import org.json.JSONObject

/**
 * Callback invoked when request has succeeded.
 */
internal class PastBookingsSuccessHandler(private val success: (List<PBooking>) -> (Unit)): (JSONObject) -> (Unit) {
    override fun invoke(bookingsResponse: JSONObject) {
        val responseBookings = bookingsResponse.getJSONArray("reservations")
        val bookings = ArrayList<PBooking>()
        for (i in 0 until responseBookings.length())
            // An empty array yields an empty list, not a failure.
            bookings.add(PBooking(responseBookings.get(i) as JSONObject))
        success(bookings)
    }
}
