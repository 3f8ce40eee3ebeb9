/*
 * Reads the request id and seat count, falling back to -1 and 1 when a value is absent or
 * unreadable.
 */
package io.ralbetia.models.backend

import org.json.JSONObject

/**
 * The search request a set of propositions answers: its id, to book one of them, and the seats
 * asked for.
 */
class PRequestInfo(json: JSONObject) {
    val id: Int = json.optInt("id", -1)
    val requestedSeats: Int = json.optInt("requested_seats", 1)
}
