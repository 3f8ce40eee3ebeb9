/*
 * Formats REST call start, success and failure into framed blocks written to the debug log under
 * the tag API_CALL. Each method checks isLoggable first, and because isLoggable returns false,
 * nothing is printed as written. Success and failure responses are rendered through the
 * prettyPrint extension.
 */
package io.ralbetia.managers.log

import android.util.Log
import io.ralbetia.utils.prettyPrint
import org.json.JSONObject

internal class RestAPICallPrinter(): RestAPICallLogger {

    private val API_CALL = "API_CALL"

    override fun APICall(type: String, url: String, params: String?) {
        // When params is null, the string template prints the text null.
        if (isLoggable())
            Log.d(API_CALL, " \n------------------- INIT CALL -------------------\n" +
                    "Type : $type\n" +
                    "URL : $url\n" +
                    "Params : $params\n" +
                    "---------------------------------------------------")
    }

    override fun successAPICall(callType: String, url: String, params: String, response: JSONObject) {
        if (isLoggable())
        Log.d(API_CALL, " \n------------------- [V] SUCCESS RESPONSE -------------------\n" +
                "Type : $callType\n" +
                "URL : $url\n" +
                "Params : $params\n" +
                "----\n" +
                "Response : \n${response.prettyPrint()}\n" +
                "-------------------------------------------------------------")
    }

    override fun failureAPICall(callType: String, url: String, params: String, code: Int, detail: String, response: JSONObject?) {
        if (isLoggable()) {
            // A null response makes the let yield null, so the Response section shows null.
            Log.d(API_CALL, " \n------------------- [X] FAILURE RESPONSE -------------------\n" +
                    "Type : $callType\n" +
                    "URL : $url\n" +
                    "Params : $params\n" +
                    "----\n" +
                    "Code : $code\n" +
                    "Detail : $detail\n" +
                    "\"Response : \n${response?.let { response.prettyPrint() }}\n" +
                    "-------------------------------------------------------------")
        }
    }

    /**
     * Single switch gating all three methods; returning true enables their output.
     */
    private fun isLoggable() = false
}
