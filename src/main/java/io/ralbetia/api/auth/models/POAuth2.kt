/*
 * Obtains and caches an OAuth2 client-credentials bearer token. Reading bearerToken calls
 * retrieveBearerToken, which acts only when both client ID and secret are non-empty. In that case
 * it reuses the cached POAuthBearerToken until it expires, and otherwise runs fetchBearer inside
 * runBlocking, turning its success and failure callbacks into a nullable result. A failed fetch
 * stores null, so the next read tries again.
 */
package io.ralbetia.api.auth.models

import io.ralbetia.api.HTTPHeaderContentType
import io.ralbetia.api.PRestBuilder
import io.ralbetia.core.interfaces.RalbetiaGeneralParameters
import io.ralbetia.managers.log.RestAPICallLogger
import io.ralbetia.utils.isNotNullOrEmpty
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The token is fetched synchronously on each read of bearerToken that finds none or an expired one,
 * so that read blocks on a network call when both credentials are set.
 */
class POAuth2 (private var parameters: RalbetiaGeneralParameters, private var logger: RestAPICallLogger?){

    companion object {
        private const val OAUTH2_SUB_PATH = "/api/oauth2"
        private const val TOKEN_PATH_WORD = "/token/"
    }

    private var bearer: POAuthBearerToken? = null
    val bearerToken: String? get() = retrieveBearerToken()

    private fun isOAuth2modeEnabled() = parameters.clientID.isNotNullOrEmpty() && parameters.clientSecret.isNotNullOrEmpty()

    private fun buildUrl(): String {
        var baseUrl = parameters.serverUrl + OAUTH2_SUB_PATH
        // The token endpoint is serverUrl followed by /api/oauth2/token/.
        baseUrl = "$baseUrl$TOKEN_PATH_WORD"
        return baseUrl
    }

    private fun fetchBearer(success: (bearerToken: POAuthBearerToken) -> Unit, failure: (errorMessage: String) -> Unit) {
        val url = buildUrl()
        val postParams = hashMapOf<String, Any>(
            "client_id" to parameters.clientID!!,
            "client_secret" to parameters.clientSecret!!,
            "grant_type" to "client_credentials"
        )
        val request = Request.Builder()
            .url(url)

        // The secret is removed before the parameters reach the logger.
        val logParams = (postParams - "client_secret").toString()
        logger?.APICall("POST", url, logParams)

        PRestBuilder.initCall(PRestBuilder.HTTPVerb.POST, HTTPHeaderContentType.X_WWW_FORM_URL_ENCODED, request, postParams,15000, { call, response ->
            val bodyString = response?.body()?.string()
            if (bodyString !== null) {
                try {
                    logger?.successAPICall("POST", url, logParams, JSONObject(bodyString))
                    // All three fields are required; a missing key or a non-integer expires_in
                    // throws JSONException and lands in the failure branch.
                    val jsonObj = JSONObject(bodyString)
                    val accessToken = jsonObj.getString("access_token")
                    val expiresIn = jsonObj.getInt("expires_in")
                    val tokenType = jsonObj.getString("token_type")
                    success(POAuthBearerToken(accessToken, expiresIn.toLong(), tokenType))
                } catch (e: JSONException) {
                    // Unparseable token response: report it so the waiting caller is released
                    failure("error")
                }
            } else {
                failure("error")
            }
        }, { _, _ ->
            logger?.failureAPICall("POST", url, logParams, -1, "error")
            failure("error")

        })
    }

    private suspend fun fetchBearerCall(): POAuthBearerToken? = suspendCoroutine {
        // Each path resumes the continuation once, and failure resumes with null instead of
        // throwing.
        fetchBearer({ bearerToken -> it.resume(bearerToken) }, { error -> it.resume(null) })
    }

    private fun setNewBearer() {
        // Blocks the reading thread until the token request answers, then replaces any expired
        // token with the result, or with null on failure.
        bearer = runBlocking {
            fetchBearerCall()
        }
    }

    private fun retrieveBearerToken(): String? {
        if (isOAuth2modeEnabled()) {
            bearer?.let {
                if (!it.isExpired) {
                    return it.token
                }

                setNewBearer()
            } ?: run {
                setNewBearer()
            }
        }
        // Without both credentials no fetch happens, and any bearer already cached is returned as
        // is.
        return bearer?.token
    }


}
