/*
 * Forwards the error, the code and the possibly null response unchanged to the wrapped
 * three-argument failure callback.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class UpdateCustomerProfileFailure(private val failure: ((error: String, code: Int, response: JSONObject?) -> Unit))
    : ((String, Int, JSONObject?) -> Unit) {
    
    override fun invoke(error: String, code: Int, response: JSONObject?) {
        failure(error, code, response)
    }
}
