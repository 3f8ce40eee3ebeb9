/*
 * Turns the "results" array into PFixedLineProposition objects and passes them on in array order.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PFixedLineProposition
import org.json.JSONObject

internal class FixedLinesSuccess(private val success: (List<PFixedLineProposition>) -> Unit) : ((JSONObject) -> Unit) {

  override fun invoke(jsonResponse: JSONObject) {
    val propositions = ArrayList<PFixedLineProposition>()
    val jsonArray = jsonResponse.getJSONArray("results") // json array with the propositions
    for (k in 0 until jsonArray.length()) {
      val proposition = PFixedLineProposition(jsonArray.getJSONObject(k))
      // Propositions for which isOnlyWalking returns true are dropped, so the list can be empty
      // even when results is not.
      if (!proposition.isOnlyWalking()) {
        propositions.add(proposition)
      }
    }
    this@FixedLinesSuccess.success(propositions)
  }
}
