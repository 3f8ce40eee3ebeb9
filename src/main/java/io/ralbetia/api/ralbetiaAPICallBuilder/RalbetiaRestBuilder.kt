/*
 * Builds request URLs for the Ralbetia REST API and runs requests through RalbetiaAuthBuilder,
 * turning each reply into JSONObject or String callbacks. Every public ralbetiaCall variant builds
 * a URL with shared query fields (app version, user group, territory, language, device OS) plus
 * extra GET parameters, then hands it to initCall or initRalbetiaCallString. Those log the
 * attempt, check connectivity through a weakly held NetworkManager, and start the request with a
 * callback that sorts HTTP status codes into success or failure. For JSON calls the outcome moves
 * onto the given coroutine dispatcher or the main thread, where it is parsed and logged before the
 * caller's lambdas run. String calls post the raw text to a Handler.
 */
package io.ralbetia.api.ralbetiaAPICallBuilder

import android.os.Build
import android.os.Handler
import android.os.Looper

import io.ralbetia.R
import io.ralbetia.api.PRestBuilder
import io.ralbetia.api.auth.RalbetiaAuthBuilder
import io.ralbetia.core.Ralbetia
import io.ralbetia.core.RalbetiaUserType
import io.ralbetia.core.interfaces.RalbetiaGeneralParameters
import io.ralbetia.managers.log.RestAPICallLogger
import io.ralbetia.managers.network.NetworkManager
import io.ralbetia.models.backend.PRestError
import io.ralbetia.utils.isJSONArray

import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.util.Locale

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Every URL built here reads from parameters, and the logger is shared with the internal
 * RalbetiaAuthBuilder.
 */
class RalbetiaRestBuilder(
    private val parameters: RalbetiaGeneralParameters,
    networkManager: NetworkManager,
    logger: RestAPICallLogger?
) : RalbetiaAPICallBuilder {

    companion object {

        private val TAG = RalbetiaRestBuilder::class.java.simpleName
        /**
         * Read timeout in milliseconds, passed to every request started here; the medium value is
         * half of it, 15000.
         */
        const val DEFAULT_READ_TIMEOUT_VALUE = 30000L
        const val MEDIUM_READ_TIMEOUT_VALUE = (DEFAULT_READ_TIMEOUT_VALUE / 2)

        private const val FUNCTION_NAME = "function_name"
        private const val KEY_APP_VERSION = "app_version"
        private const val KEY_USER_GROUP = "user_group"
        private const val KEY_DEVICE_OS = "device_os"
        private const val KEY_TERRITORY = "territory"
        private const val KEY_LANGUAGE = "language"
        private const val CURRENT_API_VERSION = "1.7"
        /**
         * FUNCTION_NAME is also the placeholder text replaced in these patterns, so a functionName
         * of rides turns the first pattern into /api/v1.7/rides and the second into /api/rides.
         */
        private const val API_URL_PATTERN = "/api/v1.7/$FUNCTION_NAME"
        private const val API_URL_PATTERN_V2 = "/api/$FUNCTION_NAME"
    }

    /**
     * Held weakly: once the manager has been collected, get() returns null and every call takes
     * the offline branch.
     */
    private var mNetworkManager: WeakReference<NetworkManager> = WeakReference(networkManager)
    /**
     * mRalbetiaBuilder receives the constructor's logger value, so assigning a new logger here
     * later changes only the logging done in this class.
     */
    var logger: RestAPICallLogger? = logger

    //    Initiate api call from Ralbetia
    private val mRalbetiaBuilder = RalbetiaAuthBuilder(parameters, logger)


    /**
     * Builds the v1.7 URL against parameters.serverUrl and starts a JSON call.
     */
    override fun ralbetiaCall(
        callType: PRestBuilder.HTTPVerb,
        functionName: String,
        getParams: Map<String, Any>?,
        postParams: Map<String, Any>?,
        dispatcher: CoroutineDispatcher?,
        success: (JSONObject) -> Unit,
        failure: (errorMessage: String, errorCode: Int, errorBody: JSONObject?) -> Unit
    ) {
        val url = buildRalbetiaUrl(functionName, getParams)
        initCall(callType, url, postParams, dispatcher, success, failure)
    }

    /**
     * Same flow as ralbetiaCall but with the unversioned pattern, where path replaces the
     * placeholder as given.
     */
    override fun ralbetiaCallV2(
        callType: PRestBuilder.HTTPVerb,
        path: String,
        getParams: Map<String, Any>?,
        postParams: Map<String, Any>?,
        dispatcher: CoroutineDispatcher?,
        success: (JSONObject) -> Unit,
        failure: (errorMessage: String, errorCode: Int, errorBody: JSONObject?) -> Unit
    ) {
        val url = buildRalbetiaUrlV2(path, getParams)
        initCall(callType, url, postParams, dispatcher, success, failure)
    }

    /**
     * Uses domain as the server base URL, while the shared query fields still come from the
     * constructor's parameters, as in the other overloads.
     */
    override fun ralbetiaCall(
        token: String?,
        callType: PRestBuilder.HTTPVerb,
        userType: RalbetiaUserType,
        domain: String,
        territory: String?,
        appVersion: String,
        platformToken: String?,
        functionName: String,
        getParams: Map<String, Any>?,
        postParams: Map<String, Any>?,
        dispatcher: CoroutineDispatcher?,
        success: (JSONObject) -> Unit,
        failure: (errorMessage: String, errorCode: Int, errorBody: JSONObject?) -> Unit
    ) {
        val url = buildRalbetiaUrl(functionName, getParams, domain)
        initCall(callType, url, postParams, dispatcher, success, failure)
    }

    /**
     * Returns the raw response text instead of JSON. The three-argument failure from
     * initRalbetiaCallString is narrowed by dropping the error body, and results arrive on the
     * main looper through the default handler.
     */
    override fun ralbetiaCall(
        parameters: RalbetiaGeneralParameters,
        callType: PRestBuilder.HTTPVerb,
        functionName: String,
        getParams: Map<String, Any>?,
        postParams: Map<String, Any>?,
        success: (String) -> Unit,
        failure: (errorMessage: String, errorCode: Int) -> Unit
    ) {
        val url = buildRalbetiaUrl(functionName, getParams)
        initRalbetiaCallString(
            url = url,
            callType = callType,
            postParams = postParams,
            success = success,
            failure = { error, code, _ -> failure(error, code) }
        )
    }

    /**
     * serverUrl defaults to parameters.serverUrl so the domain overload can target another base.
     * Extra parameter keys are appended as given, with no encoding. Values go through URLEncoder,
     * which writes a space as + and a literal + as %2B, so "a b+c" becomes a+b%2Bc and then
     * a%20b%2Bc.
     */
    private fun buildRalbetiaUrl(functionName: String, getParams: Map<String, Any>?, serverUrl: String = parameters.serverUrl): String {
        val url = StringBuilder()
        url.append(serverUrl + API_URL_PATTERN.replace(oldValue = FUNCTION_NAME, newValue = functionName, ignoreCase = false))
        url.append("?$KEY_APP_VERSION=android:" + parameters.appVersion)

        // The group is the user type's toString() lowercased with the root locale.
        val userGroup = parameters.userType.toString().lowercase(Locale.ROOT)
        url.append("&$KEY_USER_GROUP=" + userGroup)

        // Territory is added only when set, and it is not encoded.
        if (parameters.serverTerritory != null) {
            url.append("&$KEY_TERRITORY=" + parameters.serverTerritory)
        }

        url.append("&$KEY_LANGUAGE=" + Locale.getDefault().language)

        // Driver builds also carry the build ID after an underscore, giving MODEL:RELEASE_ID
        // instead of MODEL:RELEASE.
        if (parameters.userType == RalbetiaUserType.DRIVER) {
            url.append("&$KEY_DEVICE_OS=" + Build.MODEL + ":" + Build.VERSION.RELEASE + "_" + Build.ID)
        } else {
            url.append("&$KEY_DEVICE_OS=" + Build.MODEL + ":" + Build.VERSION.RELEASE)
        }

        // Add some other GET parameters
        getParams?.keys?.forEach { key ->
            url.append("&$key=" + URLEncoder.encode(getParams[key].toString(), "UTF-8").replace("+", "%20"))
        }

        // Extra parameter values are percent-encoded. Any remaining spaces elsewhere are
        // encoded as %20.
        return url.toString().replace(" ", "%20")
    }

    /**
     * Builds the same query field for field as buildRalbetiaUrl, but it always uses
     * parameters.serverUrl, so any change to the shared query fields must be made in both methods.
     */
    private fun buildRalbetiaUrlV2(path: String, getParams: Map<String, Any>?): String {
        val url = StringBuilder()
        url.append(parameters.serverUrl + API_URL_PATTERN_V2.replace(oldValue = FUNCTION_NAME, newValue = path, ignoreCase = false))
        url.append("?$KEY_APP_VERSION=android:" + parameters.appVersion)

        val userGroup = parameters.userType.toString().lowercase(Locale.ROOT)
        url.append("&$KEY_USER_GROUP=" + userGroup)

        if (parameters.serverTerritory != null) {
            url.append("&$KEY_TERRITORY=" + parameters.serverTerritory)
        }

        url.append("&$KEY_LANGUAGE=" + Locale.getDefault().language)

        if (parameters.userType == RalbetiaUserType.DRIVER) {
            url.append("&$KEY_DEVICE_OS=" + Build.MODEL + ":" + Build.VERSION.RELEASE + "_" + Build.ID)
        } else {
            url.append("&$KEY_DEVICE_OS=" + Build.MODEL + ":" + Build.VERSION.RELEASE)
        }

        // Add some other GET parameters
        getParams?.keys?.forEach { key ->
            url.append("&$key=" + URLEncoder.encode(getParams[key].toString(), "UTF-8").replace("+", "%20"))
        }

        // For example, a model name of Pixel 7 becomes Pixel%207 here.
        return url.toString().replace(" ", "%20")
    }

    /**
     * With a dispatcher, the completion runs in a GlobalScope coroutine on it, so it is not tied
     * to any lifecycle. Without one, it is posted to the main looper and runs after the current
     * OkHttp callback returns.
     */
    private fun dispatchInThread(dispatcher: CoroutineDispatcher?, completion: () -> Unit) {
        dispatcher?.let {
            GlobalScope.launch(dispatcher) {
                completion()
            }
        } ?: run {
            Handler(Looper.getMainLooper()).post {
                completion()
            }
        }
    }

    /**
     * Runs inside dispatchInThread, so parsing and logging happen on the caller's dispatcher or
     * the main thread. A reply that is not valid JSON is logged and reported as a failure with
     * code -1 and no body.
     */
    internal fun handleHTTPSuccess(
        callType: PRestBuilder.HTTPVerb,
        url: String,
        postParams: Map<String, Any>?,
        stringResponse: String,
        success: (JSONObject) -> Unit,
        failure: (errorMessage: String, errorCode: Int, errorBody: JSONObject?) -> Unit
    ) {
        parseToJSONObject(stringResponse, {
            logger?.successAPICall(
                callType.name,
                url,
                postParams.toString(),
                it
            )
            success(it)
        }, { error, code, response ->
            logger?.failureAPICall(
                callType.name,
                url,
                postParams.toString(),
                code,
                error,
                response
            )
            failure(error, code, response)
        })
    }

    /**
     * Logs the error and forwards it unchanged; this covers both transport errors and non-success
     * statuses sorted by the callback.
     */
    internal fun handleHTTPFailure(
        callType: PRestBuilder.HTTPVerb,
        url: String,
        postParams: Map<String, Any>?,
        error: String,
        code: Int,
        response: JSONObject?,
        failure: (errorMessage: String, errorCode: Int, errorBody: JSONObject?) -> Unit
    ) {
        logger?.failureAPICall(callType.name, url, postParams.toString(), code, error, response)
        failure(error, code, response)
    }

    /**
     * A top-level array is wrapped as {"results": [...]}, so callers handle a single object shape.
     * A parse error gives the exception text and code -1.
     */
    private fun parseToJSONObject(
        stringResponse: String,
        success: (JSONObject) -> Unit,
        failure: (errorMessage: String, errorCode: Int, errorBody: JSONObject?) -> Unit
    ) {
        try {
            val returnedJSON = if (stringResponse.isJSONArray)
                JSONObject().put("results", JSONArray(stringResponse)) else JSONObject(
                stringResponse
            )
            success(returnedJSON)
        } catch (ex: JSONException) {
            failure(ex.toString(), -1, null)
        }
    }

    /**
     * The attempt is logged before the connectivity check, so offline calls are logged too,
     * although their failure is not. The offline failure runs synchronously on the calling thread,
     * not through dispatchInThread, and takes its message and code from the global
     * Ralbetia.networkManager.
     */
    fun initCall(
        callType: PRestBuilder.HTTPVerb,
        url: String,
        postParams: Map<String, Any>?,
        dispatcher: CoroutineDispatcher? = null,
        success: (JSONObject) -> Unit,
        failure: (errorMessage: String, errorCode: Int, errorBody: JSONObject?) -> Unit
    ) {
        logger?.APICall(callType.name, url, postParams.toString())
        if (mNetworkManager.get()?.isConnected() == true) {
            mRalbetiaBuilder.initCall(
                callType = callType,
                url = url,
                postParams = postParams,
                timeOut = DEFAULT_READ_TIMEOUT_VALUE,
                dispatcher = dispatcher,
                callback = RalbetiaCallbackImpl({ stringResponse ->
                    dispatchInThread(dispatcher) {
                        // Both outcomes move threads before parsing or logging, so success and
                        // failure run where dispatchInThread places them, not on the OkHttp
                        // thread.
                        handleHTTPSuccess(
                            callType,
                            url,
                            postParams,
                            stringResponse,
                            success,
                            failure
                        )
                    }

                }) { error, code, response ->
                    dispatchInThread(dispatcher){
                        handleHTTPFailure(
                            callType,
                            url,
                            postParams,
                            error,
                            code,
                            response,
                            failure
                        )
                    }
                })

        } else {
            failure(
                Ralbetia.networkManager.NO_NETWORK_MESSAGE!!,
                Ralbetia.networkManager.NO_NETWORK_CODE,
                null
            )
        }
    }

    /**
     * Both outcomes are posted to handler. Unlike initCall, the reply is not parsed, and only the
     * attempt is logged, not the result. The callback used is RalbetiaAuthBuilder's nested
     * RalbetiaCallbackImpl, not the class declared below.
     */
    fun initRalbetiaCallString(
        handler: Handler = Handler(Looper.getMainLooper()),
        callType: PRestBuilder.HTTPVerb,
        url: String,
        postParams: Map<String, Any>?,
        success: (String) -> Unit,
        failure: (errorMessage: String, errorCode: Int, errorBody: JSONObject?) -> Unit
    ) {
        logger?.APICall(callType.name, url, postParams.toString())
        if (mNetworkManager.get()?.isConnected() == true) {
            mRalbetiaBuilder.initStringCall(
                callType = callType,
                url = url,
                postParams = postParams,
                timeOut = DEFAULT_READ_TIMEOUT_VALUE,
                callback = RalbetiaAuthBuilder.RalbetiaCallbackImpl({ stringResponse ->
                    handler.post { success(stringResponse) }
                }) { error, code, response ->
                    handler.post { failure(error, code, response) }
                }
            )
        } else {
            failure(
                Ralbetia.networkManager.NO_NETWORK_MESSAGE!!,
                Ralbetia.networkManager.NO_NETWORK_CODE,
                null
            )
        }
    }

    /**
     * Adapts OkHttp's Callback to the two lambdas and invokes them on whatever thread OkHttp calls
     * it on, so moving to another thread is left to its users.
     */
    open class RalbetiaCallbackImpl(
        success: ((stringResponse: String) -> Unit),
        failure: ((errorMessage: String, errorCode: Int, errorBody: JSONObject?) -> Unit)
    ) : Callback {
        private val completionSuccess = success
        private val completionFailure = failure
        override fun onFailure(call: Call, e: IOException) {
            // Transport errors such as timeouts carry no HTTP status, so -1 marks them and no body
            // is passed.
            completionFailure(e.toString(), -1, null)
        }

        override fun onResponse(call: Call, response: Response) {
            // Only statuses 200 through 206 count as success, and the body is read once as a
            // string here. A 207 or 301 goes to parseRalbetiaApiError.
            if (response.code() in 200..206) {
                completionSuccess(response.body()!!.string())
            } else {
                parseRalbetiaApiError(response.code(), response)
            }
        }

        /**
         * Any 5xx, such as 503, gets the localized default message formatted with the code, and no
         * body. The listed client errors expect a JSON body holding a detail object: its message
         * and code replace the HTTP status, and the whole body is passed on. A body without such
         * JSON yields the exception text and -1. Any other status, such as 302 or 450, reports the
         * HTTP reason phrase with its code.
         */
        private fun parseRalbetiaApiError(code: Int, response: Response) = when (code) {
            in 500..599 -> {
                completionFailure(
                    Ralbetia.context.get()!!.getString(R.string.message_error_default, code), code, null
                )
            }
            in 400..431, 531 -> {
                try {
                    JSONObject(response.body()!!.string()).run {
                        val error = PRestError(getJSONObject("detail"))
                        completionFailure(error.message, error.code, this)
                    }
                } catch (e: JSONException) {
                    completionFailure(e.toString(), -1, null)
                }
            }
            else -> {
                completionFailure(response.message(), code, null)
            }
        }
    }
}
