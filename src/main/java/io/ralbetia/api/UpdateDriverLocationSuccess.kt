/*
 * Reads "message" and the integer "location_sending_frequency" from the response and passes them
 * to the success callback, frequency first; either missing key throws.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class UpdateDriverLocationSuccess(private val success: ((locationSendingFrequency: Int, message: String) -> Unit))
    : ((JSONObject) -> Unit) {
    
    override fun invoke(jsonResponse: JSONObject) {
        val message = jsonResponse.getString("message")
        val locationSendingFrequency = jsonResponse.getInt("location_sending_frequency")
        success(locationSendingFrequency, message)
    }
}
