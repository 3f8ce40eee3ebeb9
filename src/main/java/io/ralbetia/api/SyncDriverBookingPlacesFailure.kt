/*
 * Adapts a two-argument failure callback to the three-argument failure type by dropping the
 * response body.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class SyncDriverBookingPlacesFailure(
    private val failure: ((error: String, code: Int) -> Unit))
    : ((String, Int, JSONObject?) -> Unit) {

    override fun invoke(error: String, code: Int, response: JSONObject?) {
        failure(error, code)
    }
}
