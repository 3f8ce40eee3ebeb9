/*
 * Wraps a caller's failure callback so that each failed V2 call first flags an async error and
 * decrements the test manager's pending count, then forwards all three values.
 */
package io.ralbetia.api

import io.ralbetia.core.Ralbetia
import org.json.JSONObject

internal class CallRalbetiaApiV2Failure(private val failure: (message: String, code: Int, errorBody: JSONObject?) -> Unit) : Failure {
    override fun invoke(error: String, code: Int, errorBody: JSONObject?) {
        // ASYNC ERROR
        Ralbetia.testManager.setAsyncError()
        // ASYNC DECREMENT
        Ralbetia.testManager.decrementAsyncCall()
        failure(error, code, errorBody)
    }
}
