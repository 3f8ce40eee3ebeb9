/*
 * Lists the deep link targets. Each one has a path, a flag saying whether a login is needed, and
 * the parameter names it accepts.
 */
package io.ralbetia.padamvx.navigation.deeplinks

/**
 * paramList defaults to null, but every constant here supplies a list.
 */
enum class Deeplink(var path: String, var requireLogin: Boolean, var paramList: ArrayList<String>? = null) {
    RESET_PASSWORD("reset-password", false, arrayListOf("token")),
    HOME("home", true, arrayListOf("departure_address",
            "destination_address",
            "departure_latitude",
            "departure_longitude",
            "destination_latitude",
            "destination_longitude",
            "requested_seats",
            "requested_departure_time",
            "requested_arrival_time",
            "departure_display_name",
            "arrival_display_name",
            "request_id",
            "proposition_id")),
    RIDE_DETAILS("ride_details", true, arrayListOf("request_id", "proposition_id")),
    /**
     * BOOKING and RESERVATION accept the same two keys, in opposite order.
     */
    BOOKING("booking", true, arrayListOf("booking_id", "reservation_id")),
    RESERVATION("reservation", true, arrayListOf("reservation_id", "booking_id"))
}
