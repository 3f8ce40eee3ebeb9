/*
 * Parses the whole validation response as a booking and hands it to the caller.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import org.json.JSONObject

internal class ChangeBookingValidateSuccess(private val success: (booking: PBooking) -> Unit) : Success {
  override fun invoke(jsonResponse: JSONObject) {
    val booking = PBooking(jsonResponse)
    success(booking)
  }
}
