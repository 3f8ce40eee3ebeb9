/*
 * Builds a PBooking for each element of the "reservations" array, in order, and passes the list to
 * the callback.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import org.json.JSONObject

internal class NextBookingsSuccess(private val success: (List<PBooking>) -> Unit) : ((JSONObject) -> Unit) {

  override fun invoke(bookingsResponse: JSONObject) {
    val bookingsArray = bookingsResponse.getJSONArray("reservations")
    val bookings = ArrayList<PBooking>()
    for (k in 0 until bookingsArray.length()) {
      // Elements must be JSON objects, because any other value makes the cast throw
      // ClassCastException.
      val bookingJSONObject = bookingsArray.get(k) as JSONObject
      val booking = PBooking(bookingJSONObject)
      bookings.add(booking)
    }

    this@NextBookingsSuccess.success(bookings)
  }
}
