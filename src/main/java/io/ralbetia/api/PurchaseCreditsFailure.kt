package io.ralbetia.api

import org.json.JSONObject

/**
 * Forwards the error message and code of a failed request
 *
 * @property failure : (errorMsg, error code)
 */
internal class PurchaseCreditsFailure(private val failure: ((String?, Int) -> Unit)) :
    (String, Int, JSONObject?) -> Unit {
    /**
     * The detail object is dropped, so callers only ever see the message and the code.
     */
    override fun invoke(error: String, code: Int, detail: JSONObject?) {
        failure(error, code)
    }
}
