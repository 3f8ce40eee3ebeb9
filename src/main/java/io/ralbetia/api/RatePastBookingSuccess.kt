package io.ralbetia.api

import org.json.JSONObject

/**
 * Returns the message and the is_to_rate_app flag of the response
 *
 * @property success : (message, is_to_rate_app)
 */
internal class RatePastBookingSuccess(private val success : ((String, Boolean) -> Unit)) : (JSONObject) -> Unit {
    /**
     * getBoolean accepts true/false or the strings "true"/"false"; any other value throws.
     */
    override fun invoke(jsonResponse: JSONObject) {
        success(
            jsonResponse.getString("message"),
            jsonResponse.getBoolean("is_to_rate_app")
        )
    }
}
