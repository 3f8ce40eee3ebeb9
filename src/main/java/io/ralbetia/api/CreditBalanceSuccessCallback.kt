/*
 * Reads credit_balance as a double from the response and hands it to the success handler.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class CreditBalanceSuccessCallback(private val success: (balance: Double) -> Unit) : ((JSONObject) -> Unit) {
    override fun invoke(jsonResponse: JSONObject) {
        val balance = jsonResponse.getDouble("credit_balance")
        success(balance)
    }
}
