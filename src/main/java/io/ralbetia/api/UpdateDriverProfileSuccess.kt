/*
 * Builds a PDriver from the response's "user" object and a PPopup from its "popup" object, then
 * passes both to the success callback.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PDriver
import io.ralbetia.models.backend.PPopup
import org.json.JSONObject

internal class UpdateDriverProfileSuccess(private val success: ((driver: PDriver, popup: PPopup) -> Unit))
    : ((JSONObject) -> Unit) {
    
    override fun invoke(jsonResponse: JSONObject) {
        val user: JSONObject = jsonResponse.getJSONObject("user")
        val driver = PDriver(user)

        // The popup is required too; if it is missing, getJSONObject throws and the callback never
        // runs.
        val popupJson = jsonResponse.getJSONObject("popup")
        val popup = PPopup(popupJson)

        success(driver, popup)
    }
}
