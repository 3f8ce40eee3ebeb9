/*
 * Turns a JSON response into a list of PReduction objects, one per element of its results array in
 * order, and hands that list to the success handler.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PReduction
import org.json.JSONObject

internal class ApplicableDiscountPropositionSuccessCallback(private val success: (discountPropositions: List<PReduction>) -> Unit) : ((JSONObject) -> Unit) {
    override fun invoke(jsonResponse: JSONObject) {
        val resultsJson = jsonResponse.getJSONArray("results")
        val discounts:MutableList<PReduction> = mutableListOf()
        for (i in 0 until resultsJson.length()) {
            // A non-object element makes this cast throw before the handler runs.
            val discount = PReduction(resultsJson.get(i) as JSONObject)
            discounts.add(discount)
        }
        success(discounts)
    }
}
