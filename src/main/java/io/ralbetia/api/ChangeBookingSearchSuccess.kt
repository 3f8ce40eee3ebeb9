/*
 * Parses a rebooking search response into the booking and the alternative rides proposed for it.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.interfaces.PRideProposition
import org.json.JSONObject

internal class ChangeBookingSearchSuccess(private val success: (booking: PBooking, propositions: List<PRideProposition>) -> Unit) : Success {
  override fun invoke(jsonResponse: JSONObject) {
    // The booking comes from the top-level object, not from a nested reservation.
    val booking = PBooking(jsonResponse)
    val propositions = jsonResponse.getJSONArray("proposed_datetimes")
    val propositionList = mutableListOf<PRideProposition>()
    for (i in 0 until propositions.length()) {
      // Each array element must be a JSON object or the cast throws. An empty array yields an
      // empty list.
      propositionList.add(PDRTProposition(propositions.get(i) as JSONObject))
    }
    success(booking, propositionList)
  }
}
