/*
 * Turns a booking response into a PBooking built from its reservation object and passes it on with
 * an optional message.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking

import org.json.JSONObject

/**
 * Called when the booking is a success
 */
internal class ValidateBookingSuccess(
    private val success: (reservation: PBooking, message: String?) -> Unit
): (JSONObject) -> Unit {
    /**
     * A missing message key yields null instead of an exception; a missing reservation still
     * throws.
     */
    override operator fun invoke(jsonResponse: JSONObject) =
        success(
            PBooking(jsonResponse.getJSONObject("reservation")),
            if (jsonResponse.has("message")) jsonResponse.getString("message") else null
        )
}
