/*
 * Extracts the message field from a successful validation-code response and passes only that
 * string to the success callback.
 */
package io.ralbetia.api

import org.json.JSONObject

/**
 * Callback invoked when request has succeeded.
 */
internal class PhoneNumberValidationCodeSuccessHandler(private val success : (String)->Unit): (JSONObject) -> (Unit){
    override fun invoke(jsonResponse: JSONObject) {
        val message = jsonResponse.getString("message")
        success(message)
    }
}
