/*
 * Reads the "token" string from a JSON response and passes it to the success callback; getString
 * throws if it is absent.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class SignupSuccess(
    private val success: ((token: String) -> Unit)
): ((JSONObject) -> Unit) {
    
    override fun invoke(jsonResponse: JSONObject) {
        val token: String = jsonResponse.getString("token")
        success(token)
    }
}
