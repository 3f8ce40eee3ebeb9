/*
 * Turns a cancellation response into the cancelled booking plus the server's message.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import org.json.JSONObject

internal class CancelBookingSuccess(private val success: (booking: PBooking, message: String) -> Unit) : Success {
  override fun invoke(jsonResponse: JSONObject) {
    // A missing "reservation" or "message" key throws JSONException, so the callback is never
    // reached.
    val jsonObject = jsonResponse.getJSONObject("reservation")
    val booking = PBooking(jsonObject)
    val message = jsonResponse.getString("message")
    success(booking, message)
  }
}
