/*
 * Error callback for confirming a booking comment: dismisses the loading dialog and, if present,
 * the comment dialog, then requests an error dialog with the message and an OK label.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride

import androidx.appcompat.app.AlertDialog

import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox

internal class ConfirmClickedErrorHandler(
    private val loading: AlertDialog,
    private val activity: UpcomingRideActivity
) : (String, Int) -> Unit {
    override fun invoke(message: String, code: Int) {
        loading.dismiss()
        activity.commentBookingDialog?.dismiss()
        Toolbox.showErrorDialog(
            activity,
            message,
            null,
            activity.getString(R.string.ACTION_OK)
        )
    }
}
