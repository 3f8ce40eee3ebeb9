/*
 * Converts each object in the response's "results" array into a PMarketingEvent, keeping array
 * order, and hands the list to the callback; an empty array gives an empty list.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PMarketingEvent
import org.json.JSONObject

internal class MarketingEventsSuccess(private val success: (List<PMarketingEvent>) -> Unit) : ((JSONObject) -> Unit) {

  override fun invoke(jsonResponse: JSONObject) {
    val eventsArray = jsonResponse.getJSONArray("results")
    val events = ArrayList<PMarketingEvent>()
    for (i in 0 until eventsArray.length()) {
      val eventJSON = eventsArray.get(i) as JSONObject
      val event = PMarketingEvent(eventJSON)
      events.add(event)
    }

    this@MarketingEventsSuccess.success(events)
  }
}
