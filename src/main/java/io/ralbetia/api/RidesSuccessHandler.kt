/*
 * Parses a ride request response into a booking, its proposed ride times and the server message,
 * then passes all three to the success callback.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.interfaces.PRideProposition
import org.json.JSONArray
import org.json.JSONObject

/**
 * Callback invoked when request has succeeded.
 */
internal class RidesSuccessHandler(private val success: (PBooking, List<PRideProposition>, String) -> (Unit)): (JSONObject) -> (Unit){
    override fun invoke(jsonResponse: JSONObject) {
        val message: String = jsonResponse.getString("message")
        val reservationInfo: JSONObject = jsonResponse.getJSONObject("reservation_info")
        val booking: PBooking = PBooking(reservationInfo)
        // The proposals are nested inside reservation_info, the same object the booking is built
        // from.
        val rideProposals: JSONArray = reservationInfo.getJSONArray("proposed_datetimes")
        val rideProposations: ArrayList<PRideProposition> = ArrayList()
        for (i in 0 until rideProposals.length())
            // Every proposal is built as a PDRTProposition and stored under the PRideProposition
            // interface type.
            rideProposations.add(PDRTProposition(rideProposals.get(i) as JSONObject))
        // An empty proposed_datetimes array still reaches success with an empty list.
        success(booking, rideProposations, message)
    }
}
