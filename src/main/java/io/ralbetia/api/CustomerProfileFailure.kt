/*
 * Forwards an error message and code to a two-argument callback, discarding the optional JSON
 * error body.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class CustomerProfileFailure(private val failure: (String, Int) -> Unit) : ((String, Int, JSONObject?) -> Unit) {

  override fun invoke(errorMessage: String, errorCode: Int, errorResponse: JSONObject?) {
    this@CustomerProfileFailure.failure(errorMessage, errorCode)
  }
}
