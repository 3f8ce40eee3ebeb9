/*
 * Reads the permanence_contact string from the response and passes it to the success callback; a
 * missing key throws before the callback runs.
 */
package io.ralbetia.api

import org.json.JSONObject

/**
 * Callback invoked when request has succeeded.
 */
internal class PermanenceContactSuccessHandler(private val success: (String) -> (Unit)): (JSONObject) -> (Unit) {
    override fun invoke(jsonResponse: JSONObject) {
        val permanenceContact = jsonResponse.getString("permanence_contact")
        success(permanenceContact)
    }
}
