/*
 * Signals success without reading the response body at all.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class ConfirmDriverDeviationSuccess(private val success: () -> Unit) : Success {
  override fun invoke(it: JSONObject) {
    success()
  }
}
