/*
 * Parses a multinode rides response into booking info, standard nodes and on-demand propositions.
 * It then either reports them at once or, when includeFixedLines is set, first asks the manager
 * for fixed lines between the same positions at the same date. In the second case, success and
 * failure are handed to the fixed-line handlers, so the result or error arrives only after that
 * lookup.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PPosition
import io.ralbetia.models.backend.PRequestInfo
import io.ralbetia.models.backend.interfaces.PRideProposition
import org.json.JSONObject
import java.util.Date

internal class MultinodeRidesSuccess(val includeFixedLines: Boolean, val manager: PAPIManager, val dateTime: Date,
                                     val departurePosition: PPosition, val destinationPosition: PPosition,
                                     val success: (PRequestInfo, PRideProposition, List<PRideProposition>, String) -> Unit,
                                     val failure: (String, Int) -> Unit): (JSONObject) -> Unit {
    override fun invoke(jsonResponse: JSONObject) {
        val message = jsonResponse.getString("message")
        val jsonBookingInfo = jsonResponse.getJSONObject("reservation_info")
        val bookingInfo = PRequestInfo(jsonBookingInfo)
        val jsonStandardNodes = jsonResponse.getJSONObject("standard_node")
        // The standard node is passed to success separately and is not added to the propositions
        // list.
        val standardNodes = PDRTProposition(jsonStandardNodes)
        // The proposed datetimes are read from inside reservation_info.
        val jsonPropositions = jsonBookingInfo.getJSONArray("proposed_datetimes")
        val propositions = ArrayList<PRideProposition>()
        for(j in 0 until jsonPropositions.length()) {
            val jsonProposition = jsonPropositions.get(j) as JSONObject
            propositions.add(PDRTProposition(jsonProposition))
        }
        if(includeFixedLines) {
            manager.getFixedLines(dateTime, departurePosition, destinationPosition,
                    MultinodeFixedLinesSuccess(propositions, success, bookingInfo, standardNodes, message),
                    MultinodeFixedLinesFailure(failure))
        } else {
            // Without fixed lines, the list holds only PDRTProposition entries.
            success(bookingInfo, standardNodes, propositions, message)
        }
    }
}
