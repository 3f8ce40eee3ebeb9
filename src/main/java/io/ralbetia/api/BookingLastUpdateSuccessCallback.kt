/*
 * Builds a PCurrentBookingInfo from the whole JSON response and passes it to the success handler;
 * no field is read in this class itself.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PCurrentBookingInfo
import org.json.JSONObject

internal class BookingLastUpdateSuccessCallback(private val success: (lastUpdate: PCurrentBookingInfo) -> Unit) : ((JSONObject) -> Unit) {
    override fun invoke(jsonResponse: JSONObject) {
        val lastUpdate = PCurrentBookingInfo(jsonResponse)
        success(lastUpdate)
    }
}
