/*
 * Adapts the shared failure interface to a two-argument callback and discards the JSON error body.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class CommentCancelledBookingFailure(private val failure: (message: String, code: Int) -> Unit) : Failure {
  override fun invoke(error: String, code: Int, errorBody: JSONObject?) {
    failure(error, code)
  }
}
