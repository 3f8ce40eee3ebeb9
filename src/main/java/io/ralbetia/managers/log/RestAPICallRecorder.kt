/*
 * Wraps another RestAPICallLogger, by default a new RestAPICallPrinter, and forwards each call to
 * it only when that logger is non-null.
 */
package io.ralbetia.managers.log

import org.json.JSONObject

internal class RestAPICallRecorder(
        val filesPath: String,
        val logger: RestAPICallLogger? = RestAPICallPrinter()
) : RestAPICallLogger {

    override fun APICall(type: String, url: String, params: String?) {
        logger?.APICall(type, url, params)
    }

    override fun successAPICall(callType: String, url: String, params: String, response: JSONObject) {
        // Calls Logger.e on every success before forwarding; start and failure calls only forward.
        Logger.e("Nothing implemented in RestAPICallRecorder", "so you won't record anything buddy!!!")
        logger?.successAPICall(callType, url, params, response)
    }

    override fun failureAPICall(callType: String, url: String, params: String, code: Int, detail: String, response: JSONObject?) {
        logger?.failureAPICall(callType, url, params, code, detail, response)
    }

}
