/*
 * Forwards only the "message" field of an account-deletion response to the caller.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class DeleteCustomerAccountSuccess(private val success: (message: String) -> Unit) : Success {
  override fun invoke(jsonResponse: JSONObject) {
    val message = jsonResponse.getString("message")
    success(message)
  }
}
