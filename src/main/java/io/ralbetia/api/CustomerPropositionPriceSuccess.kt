/*
 * Writes the price amounts from a response onto the given proposition, changing it in place. It
 * then builds the list of price-breakdown reductions and passes both to the success callback.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PRidePropositionReduction
import org.json.JSONArray
import org.json.JSONObject

internal class CustomerPropositionPriceSuccess(private val proposition: PDRTProposition,
                                               private val success: (PDRTProposition, ArrayList<PRidePropositionReduction>) -> Unit) : ((JSONObject) -> Unit) {

  override fun invoke(jsonResponse: JSONObject) {

    // Each getDouble throws JSONException when its key is absent or not numeric, which stops the
    // method before the later fields are set.
    proposition.initialPrice = jsonResponse.getDouble("initial_price")
    proposition.unitInitialPrice = jsonResponse.getDouble("initial_unit_price")
    proposition.price = jsonResponse.getDouble("price")
    val reductions: JSONArray = jsonResponse.getJSONArray("price_breakdown")
    val priceBreakdown = ArrayList<PRidePropositionReduction>()
    for (k in 0 until reductions.length()) {
      val reduction = reductions.getJSONObject(k)
      priceBreakdown.add(PRidePropositionReduction(reduction))
    }
    this@CustomerPropositionPriceSuccess.success(proposition, priceBreakdown)
  }
}
