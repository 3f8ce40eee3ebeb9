/*
 * Reads the "message" string from a JSON response and passes it to the success callback; a missing
 * key throws before the callback.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class StartDriverServiceSuccess(
    private val success: ((message: String) -> Unit)
): ((JSONObject) -> Unit) {
    
    override fun invoke(jsonResponse: JSONObject) {
        val message = jsonResponse.getString("message")
        success(message)
    }
}
