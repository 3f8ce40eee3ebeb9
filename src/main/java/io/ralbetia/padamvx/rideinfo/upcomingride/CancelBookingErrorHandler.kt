/*
 * Error callback for cancelling a booking: dismisses the loading dialog, then requests an error
 * dialog that carries the message, no second text and an OK button label.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride

import androidx.appcompat.app.AlertDialog

import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox

internal class CancelBookingErrorHandler(
    private val loading: AlertDialog,
    private val activity: UpcomingRideActivity
) : (String, Int) -> Unit {
    override fun invoke(error: String, code: Int) {
        loading.dismiss()
        Toolbox.showErrorDialog(
            activity,
            error,
            null,
            activity.getString(R.string.ACTION_OK)
        )
    }
}
