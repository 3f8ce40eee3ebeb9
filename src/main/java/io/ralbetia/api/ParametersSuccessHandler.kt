/*
 * Builds the server-wide parameters from the regional object and one PTerritoryParameters per
 * entry of the locals array, then hands both to the success callback.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.parameters.PServerParameters
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import org.json.JSONArray
import org.json.JSONObject

/**
 * Callback invoked when request has succeeded.
 */
internal class ParametersSuccessHandler(private val success: (PServerParameters, ArrayList<PTerritoryParameters>) -> (Unit)): (JSONObject) -> (Unit){
    override fun invoke(jsonResponse: JSONObject) {
        // A missing regional or locals key makes the org.json getter throw, so success is never
        // reached.
        val regional = PServerParameters(jsonResponse.getJSONObject("regional"))
        val territoryParametersJSON: JSONArray = jsonResponse.getJSONArray("locals")
        val territoryParameters:ArrayList<PTerritoryParameters> = ArrayList<PTerritoryParameters>()
        for (i in 0 until territoryParametersJSON.length())
            // Elements are cast to JSONObject, and a non-object element throws a
            // ClassCastException.
            territoryParameters.add(PTerritoryParameters(territoryParametersJSON.get(i) as JSONObject))
        // An empty locals array still reaches success with an empty list.
        success(regional, territoryParameters)
    }
}
