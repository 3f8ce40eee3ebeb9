/*
 * Wraps a V2 success callback so that the test manager's pending async count drops before the
 * response reaches the caller.
 */
package io.ralbetia.api

import io.ralbetia.core.Ralbetia
import org.json.JSONObject

internal class CallRalbetiaApiV2Success(private val success: (JSONObject) -> Unit) : Success {
    override fun invoke(it: JSONObject) {
        // ASYNC DECREMENT
        Ralbetia.testManager.decrementAsyncCall()
        success(it)
    }
}
