package io.ralbetia.api

import org.json.JSONObject

/**
 * Forwards the error of a failed request, preferring the message and code from its details
 *
 * @property failure : (errorMsg, error code)
 */
internal class SearchRequestFailure(private val failure: ((String?, Int) -> Unit)) :
    (String, Int, JSONObject?) -> Unit {
    override fun invoke(error: String, code: Int, detail: JSONObject?) {
        // optJSONObject yields null if detail lacks a "detail" object, so that case
        // falls back too.
        val failureDetail = detail?.optJSONObject("detail")
        // Uses the server's message and code when present, e.g. detail code 12 replaces HTTP 400.
        failure(failureDetail?.optString("message", null) ?: error, failureDetail?.optInt("code", code) ?: code)
    }
}
