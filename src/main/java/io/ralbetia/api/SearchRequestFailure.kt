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
        // getJSONObject throws if detail exists but lacks a "detail" object; only a null detail
        // falls back.
        val failureDetail = detail?.getJSONObject("detail")
        // Uses the server's message and code when present, e.g. detail code 12 replaces HTTP 400.
        failure(failureDetail?.getString("message") ?: error, failureDetail?.getInt("code") ?: code)
    }
}
