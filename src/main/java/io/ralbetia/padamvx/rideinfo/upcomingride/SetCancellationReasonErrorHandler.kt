/*
 * Error callback for setting a cancellation reason: dismisses the loading dialog, then requests an
 * error dialog with the message and an OK label, without finishing the activity.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride

import androidx.appcompat.app.AlertDialog

import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox

internal class SetCancellationReasonErrorHandler(
    private val loading: AlertDialog,
    private val activity: UpcomingRideActivity
) : (String, Int) -> Unit {
    override fun invoke(message: String, code: Int) {
        loading.dismiss()
        Toolbox.showErrorDialog(
            activity,
            message,
            null,
            activity.getString(R.string.ACTION_OK)
        )
    }
}
