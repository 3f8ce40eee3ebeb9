/*
 * Passes the response's message string to the callback; a missing message throws before the
 * callback runs.
 */
package io.ralbetia.api

import org.json.JSONObject

/**
 * Returns a message
 *
 * @property success : message
 */
internal class SendRequestResetPasswordSuccess(private val success: ((String) -> Unit)) :
    (JSONObject) -> Unit {
    override fun invoke(jsonResponse: JSONObject) {
        success(jsonResponse.getString("message"))
    }
}
