/*
 * Maps each object in the response's reservations array to a PBooking, keeping array order, and
 * passes the resulting list to the success handler.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import org.json.JSONObject

internal class CancelledBookingsSuccessCallback(private val success: (bookings: List<PBooking>) -> Unit) : ((JSONObject) -> Unit) {
    override fun invoke(bookingsResponse: JSONObject) {
        // getJSONArray throws if reservations is absent; an empty array yields an empty list.
        val bookingsJson = bookingsResponse.getJSONArray("reservations")
        val bookings:MutableList<PBooking> = mutableListOf()
        for (i in 0 until bookingsJson.length()) {
            val bookingJson = bookingsJson.get(i) as JSONObject
            val booking = PBooking(bookingJson)
            bookings.add(booking)
        }
        success(bookings)
    }
}
