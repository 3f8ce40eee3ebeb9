/*
 * Turns a driver-services JSON response into a list of PDriverService objects and passes it, with
 * the shift count and message, to the success callback.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PDriverService
import org.json.JSONObject

/**
 * Callback invoked when request has succeeded.
 */
internal class NextDriverServicesSuccessHandler(val success: (List<PDriverService>, Int, String) -> (Unit)): (JSONObject) -> (Unit) {
    override fun invoke(jsonResponse: JSONObject) {
        // A missing message, shifts_count or shifts key makes the org.json getter throw, so
        // success is not called.
        val message = jsonResponse.getString("message")
        // The count comes from the server field, not from the array length, so the two can differ.
        val shiftsCount = jsonResponse.getInt("shifts_count")
        val shifts = jsonResponse.getJSONArray("shifts")
        val nextDriverServices: ArrayList<PDriverService> = ArrayList<PDriverService>()
        for (i in 0 until shifts.length())
            // Each array element must be a JSON object; any other element makes the cast throw
            // before success runs.
            nextDriverServices.add(PDriverService(shifts.get(i) as JSONObject))
        success(nextDriverServices, shiftsCount, message)
    }
}
