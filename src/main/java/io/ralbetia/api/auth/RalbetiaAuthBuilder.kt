/*
 * Builds authenticated OkHttp requests and maps their responses to success or failure callbacks.
 * Each public call gets a Request.Builder from initRequestBuilder, which adds the JSON Accept and
 * Content-Type headers and optional auth headers. It then passes the builder to
 * PRestBuilder.initCall with a JSON or form-encoded body type. RalbetiaCallbackImpl sorts each
 * response by HTTP status into either a body string or an error message, code and optional JSON.
 */
package io.ralbetia.api.auth

import io.ralbetia.R
import io.ralbetia.api.HTTPHeaderContentType
import io.ralbetia.api.PRestBuilder
import io.ralbetia.api.auth.models.POAuth2
import io.ralbetia.core.Ralbetia
import io.ralbetia.core.interfaces.RalbetiaGeneralParameters
import io.ralbetia.managers.log.RestAPICallLogger
import io.ralbetia.models.backend.PRestError
import kotlinx.coroutines.CoroutineDispatcher
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class RalbetiaAuthBuilder(private var parameters: RalbetiaGeneralParameters, var logger: RestAPICallLogger?) {

    companion object {
        private const val API_VERSION = "2.0"
        /**
         * Resolves to application/json;version=2.0, which is sent as the Accept header on every
         * request built here.
         */
        private const val HEADER_ACCEPT_VALUE = "application/json;version=$API_VERSION"
    }

    /**
     * Built lazily, and accessToken tries parameters.token first, so this helper is created and a
     * network token fetch attempted only when no static token is set.
     */
    private val oauth2Builder: POAuth2 by lazy { POAuth2(parameters, logger) }

    private val accessToken: String?
        get() = parameters.token ?: oauth2Builder.bearerToken

    private fun initRequestBuilder(url: String?): Request.Builder {
        val builder = Request.Builder()
            .addHeader("Accept", HEADER_ACCEPT_VALUE)
            .addHeader("Content-Type", "application/json")
            .url(url)

        accessToken?.let { builder.addHeader("Authorization", "Token $it") }
        parameters.platformToken?.let { builder.addHeader("X-Pass-Authorization", it) }

        return builder
    }

    fun initCall(
        callType: PRestBuilder.HTTPVerb,
        url: String,
        postParams: Map<String, Any?>?,
        timeOut: Long,
        dispatcher: CoroutineDispatcher? = null,
        callback: Callback
    ) {
        val builder = initRequestBuilder(url)
        PRestBuilder.initCall(callType, HTTPHeaderContentType.JSON_CHARSET_UTF8, builder, postParams, timeOut, callback)
    }

    fun initStringCall(
        callType: PRestBuilder.HTTPVerb,
        url: String,
        postParams: Map<String, Any?>?,
        timeOut: Long,
        callback: Callback
    ) {
        val builder = initRequestBuilder(url)
        PRestBuilder.initCall(callType, HTTPHeaderContentType.X_WWW_FORM_URL_ENCODED, builder, postParams, timeOut, callback)
    }


    open class RalbetiaCallbackImpl(success: (String) -> Unit, failure: (String, Int, JSONObject?) -> Unit) : Callback {
        private val completionSuccess = success
        private val completionFailure = failure
        override fun onFailure(call: Call, e: IOException) {
            completionFailure(e.toString(), -1, null)
        }


        override fun onResponse(call: Call, response: Response) {
            val code = response.code()
            // Only statuses 200 to 206 count as success, and their body is read as a string; a 207
            // takes the error path.
            if (code in 200..206) {
                val bodyResponse = response.body()!!.string()
                completionSuccess(bodyResponse)
            } else {
                parseRalbetiaApiError(response.code(), response)
            }
        }

        private fun parseRalbetiaApiError(code: Int, response: Response) {

            // For example, a 503 yields the localized default message formatted with 503, code 503
            // and no JSON.
            if (code in 500..599) {
                val stringCode: String =
                    Ralbetia.context.get()!!.getString(R.string.message_error_default, code)
                completionFailure.invoke(stringCode, code, null)
            } else if (code in 400..431 || code == 531) {

                try {
                    val res = response.body()!!.string()
                    val json = JSONObject(res)
                    // A body without a detail object throws JSONException and is reported like
                    // unparseable JSON, with code -1.
                    val detailRalbetiaError = json.getJSONObject("detail")
                    val error = PRestError(detailRalbetiaError)
                    completionFailure(error.message, error.code, json)
                } catch (e: JSONException) {
                    val errorString = e.toString()
                    completionFailure.invoke(errorString, -1, null)
                }
                return
            }


            // Statuses outside every range above, such as 302 or 450, report the HTTP reason
            // phrase with the original code.
            completionFailure.invoke(response.message(), code, null)
        }


    }

}
