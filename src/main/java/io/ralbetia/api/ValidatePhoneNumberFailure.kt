/*
 * Forwards a failed phone validation's error text and status code, dropping the response body.
 */
package io.ralbetia.api

import org.json.JSONObject

/**
 * Called when the validation failed
 */
internal class ValidatePhoneNumberFailure(
    private val failure: (error: String, statusCode: Int) -> Unit
): (String, Int, JSONObject?) -> Unit {
    override operator fun invoke(error: String, code: Int, response: JSONObject?) =
        failure(error, code)
}
