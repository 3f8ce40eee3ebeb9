/*
 * Passes a failed request's error text and code on to a two-argument failure callback, discarding
 * the response object.
 */
package io.ralbetia.api

import org.json.JSONObject

/**
 * Callback invoked when request has failed.
 */
internal class PhoneNumberValidationCodeErrorHandler(private val failure: (String, Int) -> Unit): (String, Int, JSONObject?) -> Unit {
    override fun invoke(error: String, code: Int, response: JSONObject?) {
        failure(error, code)
    }
}
