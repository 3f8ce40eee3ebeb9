package io.ralbetia.api

import io.ralbetia.models.backend.PWallet
import org.json.JSONObject

/**
 * Returns the message and the wallet updated after the request
 *
 * @property success : (Wallet, message)
 */
internal class PurchaseCreditsSuccess(private val success: ((PWallet, String?) -> Unit)) :
    (JSONObject) -> Unit {
    /**
     * Both keys must be present; a missing "wallet" or "message" throws before success runs.
     */
    override fun invoke(jsonResponse: JSONObject) {
        success(
            PWallet(jsonResponse.getJSONObject("wallet")),
            jsonResponse.getString("message")
        )
    }
}
