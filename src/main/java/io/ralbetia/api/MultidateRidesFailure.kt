/*
 * Stores a failed request's error and code as a PRestError under its date in the shared results
 * map, and calls ready once every date has an entry.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PRestError
import org.json.JSONObject
import java.util.Date
import java.util.HashMap

internal class MultidateRidesFailure(val results: HashMap<Date,Any>, val date: Date, val dates: List<Date>, val ready: (HashMap<Date,Any>) -> Unit): (String, Int, JSONObject?) -> Unit {
    override fun invoke(error: String, code: Int, json: JSONObject?) {
        val restError = PRestError()
        restError.message = error
        restError.code = code
        results.set(date, restError)
        // Completion is counted by map keys, so each date in dates must be distinct.
        if(results.size == dates.size) {
            ready(results)
        }
    }
}
