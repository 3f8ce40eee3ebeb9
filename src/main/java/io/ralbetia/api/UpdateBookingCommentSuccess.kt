/*
 * Reads the "comment" string from a JSON response and passes it to the success callback; a missing
 * key throws before the callback.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class UpdateBookingCommentSuccess(
    private val success: ((comment: String) -> Unit)
): ((JSONObject) -> Unit) {
    
    override fun invoke(jsonResponse: JSONObject) {
        val comment: String = jsonResponse.getString("comment")
        success(comment)
    }
}
