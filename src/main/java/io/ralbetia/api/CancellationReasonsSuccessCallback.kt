/*
 * Collects the strings in the response's cancellation_reasons array, keeping their order, and
 * passes them to the success handler.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class CancellationReasonsSuccessCallback(private val success: (reasons: List<String>) -> Unit) : ((JSONObject) -> Unit) {
    override fun invoke(jsonResponse: JSONObject) {
        val reasonsJson = jsonResponse.getJSONArray("cancellation_reasons")
        val reasons:MutableList<String> = mutableListOf()
        for (i in 0 until reasonsJson.length()) {
            // A non-string element makes this cast throw, so the handler is never reached.
            val reason = reasonsJson.get(i) as String
            reasons.add(reason)
        }
        success(reasons)
    }
}
