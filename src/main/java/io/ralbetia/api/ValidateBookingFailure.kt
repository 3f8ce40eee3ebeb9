package io.ralbetia.api

import org.json.JSONObject

/**
 * Called when the user can't book for some reason
 */
internal class ValidateBookingFailure(
    private val failure: (String, Int) -> Unit
): (String, Int, JSONObject?) -> Unit {
    /**
     * Discards the response body, keeping only the error text and status code.
     */
    override operator fun invoke(error: String, code: Int, response: JSONObject?) =
        failure(error, code)
}
