package io.ralbetia.api

import org.json.JSONObject

/**
 * Called when the lines are successfully voted
 */
internal class VoteForBusLinesSuccess(private val success: (message: String) -> Unit):
    (JSONObject) -> Unit {
    /**
     * Throws JSONException if the response has no string "message" field.
     */
    override operator fun invoke(jsonResponse: JSONObject) =
        success(jsonResponse.getString("message"))
}
