/*
 * Parses a past driver-services response in the same way as the next driver-services handler: the
 * message, shifts_count and each shifts element, built as a PDriverService, all go to success.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PDriverService
import org.json.JSONObject

/**
 * Callback invoked when request has succeeded.
 */
internal class PastDriverServicesSuccessHandler(val success: (List<PDriverService>, Int, String) -> (Unit)): (JSONObject) -> (Unit) {
    override fun invoke(jsonResponse: JSONObject) {
        val message = jsonResponse.getString("message")
        // shifts_count is taken as given; nothing checks it against the number of parsed shifts.
        val shiftsCount = jsonResponse.getInt("shifts_count")
        val shifts = jsonResponse.getJSONArray("shifts")
        val nextDriverServices: ArrayList<PDriverService> = ArrayList()
        for (i in 0 until shifts.length())
            nextDriverServices.add(PDriverService(shifts.get(i) as JSONObject))
        success(nextDriverServices, shiftsCount, message)
    }
}
