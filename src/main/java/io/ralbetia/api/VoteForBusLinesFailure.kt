package io.ralbetia.api

import org.json.JSONObject

/**
 * Called when the user can't vote for the lines
 */
internal class VoteForBusLinesFailure(
    private val failure: (String, Int) -> Unit
): (String, Int, JSONObject?) -> Unit {
    /**
     * Ignores the response body and forwards only the error text and code.
     */
    override operator fun invoke(error: String, code: Int, response: JSONObject?) =
        failure(error, code)
}
