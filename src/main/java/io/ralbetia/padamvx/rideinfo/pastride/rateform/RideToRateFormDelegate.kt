/*
 * These are the callbacks a rating form sends to its host. Sending and drag-down have empty
 * defaults, while cancel and success must be implemented.
 */
package io.ralbetia.padamvx.rideinfo.pastride.rateform

import io.ralbetia.models.backend.PBooking

interface RideToRateFormDelegate  {
    fun onRideToRateLaterClicked()
    fun onSendRateClicked() {}
    fun onRideToRateDragDown() {}
    fun onSendRateSucceed(bookingRated: PBooking)
}
