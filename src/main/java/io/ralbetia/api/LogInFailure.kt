package io.ralbetia.api

import org.json.JSONObject

/**
 * Forwards the error message, code and details of a failed request
 *
 * @property failure : (errorMsg,error code, details)
 */
internal class LogInFailure(private val failure: ((String?, Int, JSONObject?) -> Unit)) :
    (String, Int, JSONObject?) -> Unit {
    /**
     * Passes all three values on unchanged, so callers can read field errors from detail.
     */
    override fun invoke(error: String, code: Int, detail: JSONObject?) {
        failure(error, code, detail)
    }
}
