package io.ralbetia.api

import org.json.JSONObject

/**
 * Returns the token of the user account
 *
 * @property success : token
 */
internal class LogInSuccess(private val success: ((String) -> Unit)) :
    (JSONObject) -> Unit {
    /**
     * getString throws JSONException if "token" is missing, so success is then never called.
     */
    override fun invoke(jsonResponse: JSONObject) {
        success(jsonResponse.getString("token"))
    }
}
