/*
 * Passes the error message and code from a fixed-lines request on, dropping the optional JSON
 * error response.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class FixedLinesFailure(private val failure: (String, Int) -> Unit) : ((String, Int, JSONObject?) -> Unit) {

  override fun invoke(errorMessage: String, errorCode: Int, errorResponse: JSONObject?) {
    this@FixedLinesFailure.failure(errorMessage, errorCode)
  }
}
