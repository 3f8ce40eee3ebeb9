package io.ralbetia.api

import org.json.JSONObject

/**
 * Called when the user can't updated their password
 */
internal class UpdatePasswordFailure(private val failure: (String, Int, JSONObject?) -> Unit):
    (String, Int, JSONObject?) -> Unit {
    /**
     * Passes all three values through unchanged, including a possibly null response body.
     */
    override operator fun invoke(error: String, code: Int, response: JSONObject?) =
        failure(error, code, response)
}
