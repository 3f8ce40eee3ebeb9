/*
 * Parses an insert-passengers JSON response into a message, a PPlace list from "next_places" and a
 * PDriverBooking list from "cancelled", then passes them to the success callback in that order.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PDriverBooking
import io.ralbetia.models.backend.PPlace
import org.json.JSONObject

internal class InsertPassengersSuccess(
        val success: (List<PPlace>, List<PDriverBooking>, String) -> Unit
): (JSONObject) -> Unit {
    override fun invoke(jsonResponse: JSONObject) {
        val message = jsonResponse.getString("message")
        val jsonNextPlaces = jsonResponse.getJSONArray("next_places")
        val nextPlaces = mutableListOf<PPlace>()
        for(j in 0 until jsonNextPlaces.length()) {
            // A missing key throws JSONException and a non-object entry fails this cast, so
            // success is then never called.
            val nextPlace = jsonNextPlaces.get(j) as JSONObject
            nextPlaces.add(PPlace(nextPlace))
        }
        val jsonCancelled = jsonResponse.getJSONArray("cancelled")
        val cancelled = mutableListOf<PDriverBooking>()
        for(j in 0 until jsonCancelled.length()) {
            val nextPlace = jsonCancelled.get(j) as JSONObject
            cancelled.add(PDriverBooking(nextPlace))
        }
        success(nextPlaces, cancelled, message)
    }
}
