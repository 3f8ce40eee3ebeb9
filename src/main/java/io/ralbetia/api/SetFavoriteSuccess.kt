package io.ralbetia.api

import io.ralbetia.models.backend.PFavorites
import org.json.JSONObject

/**
 * Returns a message and the favorite added
 *
 * @property success : (favorite, message)
 */
internal class SetFavoriteSuccess(private val success: ((PFavorites, String) -> Unit)) :
    (JSONObject) -> Unit {
    /**
     * A missing "favorite" object or "message" throws before success runs.
     */
    override fun invoke(jsonResponse: JSONObject) {
        success(PFavorites(jsonResponse.getJSONObject("favorite")), jsonResponse.getString("message"))
    }
}
