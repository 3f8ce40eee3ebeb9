/*
 * Success callback for cancelling a booking: dismisses the loading dialog, then passes the
 * returned booking to the activity so it can show cancellation reasons.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride

import androidx.appcompat.app.AlertDialog

import io.ralbetia.models.backend.PBooking

internal class CancelBookingSuccessHandler(
    private val loading: AlertDialog,
    private val activity: UpcomingRideActivity
) : (PBooking, String) -> Unit {
    override fun invoke(booking: PBooking, success: String) {
        loading.dismiss()
        activity.showCancellationReasons(booking)
    }
}
