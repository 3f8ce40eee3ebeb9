/*
 * Parses a sync response: each "next_places" element becomes a PPlace and each "cancelled" element
 * a PDriverBooking, and both lists go with "message" to the success callback.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PDriverBooking
import io.ralbetia.models.backend.PPlace
import org.json.JSONObject

internal class SyncDriverParkingPlacesSuccess(
    private val success: ((nextPlaces: List<PPlace>, cancelled: List<PDriverBooking>, message: String) -> Unit)
): ((JSONObject) -> Unit) {

    override fun invoke(jsonResponse: JSONObject) {
        val message = jsonResponse.getString("message")

        val nextPlacesJSon = jsonResponse.getJSONArray("next_places")
        val nextPlaces = mutableListOf<PPlace>()
        for (i in 0 until nextPlacesJSon.length()) {
            // Each element must be a JSON object or the cast throws; an empty array yields an
            // empty list.
            val nextPlaceJSon = nextPlacesJSon.get(i) as JSONObject
            nextPlaces.add(PPlace(nextPlaceJSon))
        }

        val cancelledJSon = jsonResponse.getJSONArray("cancelled")
        val cancelled = mutableListOf<PDriverBooking>()
        for (i in 0 until cancelledJSon.length()) {
            val cancelledJson = cancelledJSon.get(i) as JSONObject
            cancelled.add(PDriverBooking(cancelledJson))
        }

        // Reached only when all three keys parsed; a JSONException earlier leaves the callback
        // uncalled.
        success(nextPlaces, cancelled, message)
    }
}
