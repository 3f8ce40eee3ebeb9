/*
 * Adapts a three-argument failure callback to the failure function type, forwarding error, code
 * and response unchanged.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class SignupFailure(private val failure: ((error: String, code: Int, response: JSONObject?) -> Unit))
    : ((String, Int, JSONObject?) -> Unit) {
    
    override fun invoke(error: String, code: Int, response: JSONObject?) {
        failure(error, code, response)
    }
}
