/*
 * Callback the ride rows use to report which booking was tapped.
 */
package io.ralbetia.padamvx.rideinfo.rides

import io.ralbetia.models.backend.PBooking

interface BookingDetailsDelegate {
    fun onClickDetails(booking: PBooking)
}
