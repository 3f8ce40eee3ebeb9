/*
 * Reads the message and the nested reservation from a seat-change response and returns both to the
 * caller.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import org.json.JSONObject

internal class ChangePassengerSeatsSuccess(private val success: (booking: PBooking, message: String) -> Unit) : Success {
  override fun invoke(jsonResponse: JSONObject) {
    // The message is read first, so a missing key throws before any booking parsing.
    val message = jsonResponse.getString("message")
    val reservationObject = jsonResponse.getJSONObject("reservation")
    val booking = PBooking(reservationObject)
    success(booking, message)
  }
}
