/*
 * Wraps a two-argument failure handler to fit the three-argument callback shape, discarding the
 * JSON response.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class CancellationReasonsFailureCallback(private val failure: (error: String, code:Int) -> Unit) : ((String, Int, JSONObject?) -> Unit) {
    override fun invoke(error: String, code: Int, jsonResponse: JSONObject?) = failure(error, code)
}
