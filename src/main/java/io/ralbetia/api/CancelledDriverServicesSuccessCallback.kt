/*
 * Reads message, shifts_count and the shifts array from the response, turns each shift object into
 * a PDriverService in order, and passes all three to the success handler.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PDriverService
import org.json.JSONObject

internal class CancelledDriverServicesSuccessCallback(private val success: (shifts: List<PDriverService>, shiftsCount: Int, message: String) -> Unit) : ((JSONObject) -> Unit) {
    override fun invoke(jsonResponse: JSONObject) {
        val message = jsonResponse.getString("message")
        // shifts_count is passed on as sent; it is not compared with the length of the shifts
        // array.
        val shiftsCount = jsonResponse.getInt("shifts_count")
        val shiftsJson = jsonResponse.getJSONArray("shifts")
        val shifts:MutableList<PDriverService> = mutableListOf()
        for (i in 0 until shiftsJson.length()) {
            val shiftJson = shiftsJson.get(i) as JSONObject
            val shift = PDriverService(shiftJson)
            shifts.add(shift)
        }
        success(shifts, shiftsCount, message)
    }
}
