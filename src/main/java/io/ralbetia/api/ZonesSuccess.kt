/*
 * Builds one PZone per object in the response's "results" array, keeping array order, and gives
 * the list to success.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PZone
import org.json.JSONObject

internal class ZonesSuccess(val success: (ArrayList<PZone>) -> Unit): (JSONObject) -> Unit {
    override fun invoke(zoneResponse: JSONObject) {
        val jsonArray = zoneResponse.getJSONArray("results")
        val zones = ArrayList<PZone>()
        for(i in 0 until jsonArray.length()) {
            // A non-object entry fails this cast, so success is skipped.
            val jsonZone = jsonArray.get(i) as JSONObject
            val zone = PZone(jsonZone)
            zones.add(zone)
        }
        success(zones)
    }
}
