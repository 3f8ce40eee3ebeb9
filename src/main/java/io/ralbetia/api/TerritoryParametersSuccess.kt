/*
 * Wraps the whole JSON response in PTerritoryParameters, with no key lookup here, and hands it to
 * success.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.parameters.PTerritoryParameters
import org.json.JSONObject

internal class TerritoryParametersSuccess(val success: (PTerritoryParameters) -> Unit): (JSONObject) -> Unit {
    override fun invoke(jsonResponse: JSONObject) {
        val parameters = PTerritoryParameters(jsonResponse)
        success(parameters)
    }
}
