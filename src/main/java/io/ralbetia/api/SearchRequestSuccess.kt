/*
 * Builds PRequestInfo from the reservation_info object, builds a PDRTProposition for each entry of
 * its proposed_datetimes array, and passes both to the success callback.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PRequestInfo
import io.ralbetia.models.backend.interfaces.PRideProposition
import org.json.JSONObject

/**
 * Returns the proposition and the booking information
 *
 * @property success : (info of booking, List<propositions>)
 */
internal class SearchRequestSuccess(private val success: ((reservation: PRequestInfo, propositions: List<PRideProposition>) -> Unit)) :
    (JSONObject) -> Unit {
    override fun invoke(jsonResponse: JSONObject) {
        val reservationJSON = jsonResponse.getJSONObject("reservation_info")
        val reservationInfo = PRequestInfo(reservationJSON)

        // Propositions are read from inside reservation_info, not the response's top level.
        val propositionList = reservationJSON.getJSONArray("proposed_datetimes")
        val propositions = mutableListOf<PDRTProposition>()
        for (i in 0 until propositionList.length()) {
            // A non-object entry makes the cast throw, so the callback is skipped.
            propositions.add(PDRTProposition(propositionList.get(i) as JSONObject))
        }

        success(reservationInfo, propositions)
    }
}
