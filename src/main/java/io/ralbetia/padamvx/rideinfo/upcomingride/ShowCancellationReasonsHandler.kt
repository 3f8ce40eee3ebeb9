/*
 * Callback that receives the cancellation reasons list: dismisses the loading dialog, then opens
 * the reasons dialog on the activity for the booking captured at construction.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride

import androidx.appcompat.app.AlertDialog

import io.ralbetia.models.backend.PBooking

internal class ShowCancellationReasonsHandler(
    private val loading: AlertDialog,
    private val activity: UpcomingRideActivity,
    private val booking: PBooking
) : (List<String>) -> Unit {
    override fun invoke(reasons: List<String>) {
        loading.dismiss()
        activity.initCancellationReasonsDialog(booking, reasons)
    }
}
