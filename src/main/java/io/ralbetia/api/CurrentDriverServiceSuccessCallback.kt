/*
 * Builds a PDriverService from the response's current_driver_service object and passes it, with
 * the message string, to the success handler.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PDriverService
import org.json.JSONObject

internal class CurrentDriverServiceSuccessCallback(private val success: (shift: PDriverService, message: String) -> Unit) : ((JSONObject) -> Unit) {
    override fun invoke(jsonResponse: JSONObject) {
        // getJSONObject throws if the key is absent or not an object.
        val shiftJson = jsonResponse.getJSONObject("current_driver_service")
        val shift = PDriverService(shiftJson)
        val message = jsonResponse.getString("message")
        success(shift, message)
    }
}
