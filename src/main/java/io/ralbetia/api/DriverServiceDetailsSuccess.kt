/*
 * Reads the required "message" string and the "service_places" array from the response. It builds
 * one PPlace per array element, in order, and passes the list with the message to the callback.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PPlace
import org.json.JSONObject

internal class DriverServiceDetailsSuccess(private val success: (List<PPlace>, String) -> Unit) : ((JSONObject) -> Unit) {

  override fun invoke(jsonResponse: JSONObject) {

    val message = jsonResponse.getString("message")
    val servicePlacesJsonArray = jsonResponse.getJSONArray("service_places")
    val servicePlaces = ArrayList<PPlace>()
    for (i in 0 until servicePlacesJsonArray.length()) {
      val servicePlaceJSON = servicePlacesJsonArray.get(i) as JSONObject
      val servicePlace = PPlace(servicePlaceJSON)
      servicePlaces.add(servicePlace)
    }

    this@DriverServiceDetailsSuccess.success(servicePlaces, message)
  }
}
