/*
 * Success counterpart of MultidateRidesFailure: parses one date's rides response and stores it in
 * the same shared results map, calling ready once every date in dates has an entry.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PRequestInfo
import org.json.JSONObject
import java.util.Date
import java.util.HashMap

internal class MultidateRidesSuccess(val results: HashMap<Date,Any> , val date: Date, val dates: List<Date>, val ready: (HashMap<Date,Any>) -> Unit): (JSONObject) -> Unit {
    override fun invoke(jsonResponse: JSONObject) {
        val message = jsonResponse.getString("message")
        val jsonBookingInfo = jsonResponse.getJSONObject("reservation_info")
        val bookingInfo = PRequestInfo(jsonBookingInfo)
        val jsonStandardNodes = jsonResponse.getJSONObject("standard_node")
        val standardNodes = PDRTProposition(jsonStandardNodes)
        // The proposed datetimes are read from inside reservation_info, not from the top level of
        // the response.
        val jsonPropositions = jsonBookingInfo.getJSONArray("proposed_datetimes")
        val propositions = ArrayList<PDRTProposition>()
        for(j in 0 until jsonPropositions.length()) {
            val jsonProposition = jsonPropositions.get(j) as JSONObject
            propositions.add(PDRTProposition(jsonProposition))
        }

        // Positional result: propositions, booking info, standard nodes, message
        val result = ArrayList<Any?>()
        result.add(propositions)
        result.add(bookingInfo)
        result.add(standardNodes)
        result.add(message)

        // A date's value is either this four-item list or a PRestError from the failure handler,
        // so consumers of ready must check the type before casting by position.
        results.set(date, result)
        if(results.size == dates.size) {
            ready(results)
        }
    }
}
