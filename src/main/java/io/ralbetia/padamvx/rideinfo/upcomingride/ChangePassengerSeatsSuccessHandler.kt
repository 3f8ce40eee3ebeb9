/*
 * Success callback for changing passenger seats: hides the loading dialog, shows the message in a
 * snackbar, then refreshes the activity's state from the returned booking.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride

import androidx.appcompat.app.AlertDialog

import io.ralbetia.models.backend.PBooking
import io.ralbetia.utils.Toolbox

internal class ChangePassengerSeatsSuccessHandler(
    private val loading: AlertDialog,
    private val activity: UpcomingRideActivity
) : (PBooking, String) -> Unit {
    override fun invoke(booking: PBooking, success: String) {
        loading.hide()
        Toolbox.showSuccessSnackBar(
            activity,
            success
        )
        // Replaces the activity's booking with the returned one before the seat dialog is hidden
        // and the bottom sheet is refreshed.
        activity.mBooking = booking
        activity.changeBookingSeatDialog?.hide()
        activity.upcomingRideBottomSheet.updatePassengerSeatsInfo(
            booking = booking
        )
    }
}
