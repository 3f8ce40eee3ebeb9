/*
 * Builds a PFavorites from the required "favorite" object of the response and passes it to the
 * success callback.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PFavorites
import org.json.JSONObject

internal class FavoriteSuccess(private val success: (PFavorites) -> Unit) : ((JSONObject) -> Unit) {

  override fun invoke(jsonResponse: JSONObject) {
    val favoriteJSON = jsonResponse.getJSONObject("favorite")
    val favorite = PFavorites(favoriteJSON)
    this@FavoriteSuccess.success(favorite)
  }
}
