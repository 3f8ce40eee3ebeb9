/*
 * Sink for REST call logging in three phases: start with optional params, success with a JSON
 * response, and failure with code, detail and optional response.
 */
package io.ralbetia.managers.log

import org.json.JSONObject

interface RestAPICallLogger {

    fun APICall(type: String, url: String, params: String?)

    fun successAPICall(callType: String, url: String, params: String, response: JSONObject)

    fun failureAPICall(callType: String, url: String, params: String, code: Int, detail: String,
                       response: JSONObject? = null)

}
