/*
 * Builds a PDriver from "user" and a PPopup from "popup" and passes both to the callback; unlike
 * the customer profile, the popup here is required, and a missing key throws.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PDriver
import io.ralbetia.models.backend.PPopup
import org.json.JSONObject

internal class DriverProfileSuccess(private val success: (PDriver, PPopup) -> Unit) : ((JSONObject) -> Unit) {

  override fun invoke(jsonResponse: JSONObject) {

    val driverJSON = jsonResponse.getJSONObject("user")
    val driver = PDriver(driverJSON)

    val popupJSON = jsonResponse.getJSONObject("popup")
    val popup = PPopup(popupJSON)

    this@DriverProfileSuccess.success(driver, popup)
  }
}
