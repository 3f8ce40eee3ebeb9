/*
 * Builds one PRideHistory per object in the response's "results" array, keeping array order, and
 * passes the list to success.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PRideHistory
import org.json.JSONObject

internal class RidesHistorySuccess(val success: (ArrayList<PRideHistory>) -> Unit): (JSONObject) -> Unit {
    override fun invoke(rideHistoriesResponse: JSONObject) {
        val jsonArray = rideHistoriesResponse.getJSONArray("results")
        val rideHistories = ArrayList<PRideHistory>()
        for (i in 0 until jsonArray.length()) {
            // A non-object entry fails this cast, and success is not called.
            val jsonRideHistory = jsonArray.get(i) as JSONObject
            val rideHistory = PRideHistory(jsonRideHistory)
            rideHistories.add(rideHistory)
        }
        success(rideHistories)
    }
}
