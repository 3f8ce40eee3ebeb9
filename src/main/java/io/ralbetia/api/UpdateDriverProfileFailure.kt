package io.ralbetia.api

import org.json.JSONObject

/**
 * Called if unable to update the driver's profile
 */
internal class UpdateDriverProfileFailure(private val failure: (error: String, statusCode: Int) -> Unit):
    (String, Int, JSONObject?) -> Unit {
    /**
     * Drops the response body; only the error text and status code reach the caller.
     */
    override operator fun invoke(error: String, code: Int, response: JSONObject?) =
        failure(error, code)
}
