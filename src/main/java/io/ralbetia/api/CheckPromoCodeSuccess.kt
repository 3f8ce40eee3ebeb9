/*
 * Extracts the discounted price and the message from a promo-code check.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class CheckPromoCodeSuccess(private val success: (price: Float, message: String) -> Unit) : Success {
  override fun invoke(jsonResponse: JSONObject) {
    // The value is read as a double and narrowed to Float, so precision can drop.
    val price = jsonResponse.getDouble("reduced_price").toFloat()
    val message = jsonResponse.getString("message")
    success(price, message)
  }
}
