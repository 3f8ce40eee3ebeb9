/*
 * Error callback for changing passenger seats: hides the loading dialog, builds an error dialog
 * with the message and an OK label, and shows it only when one is returned.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride

import androidx.appcompat.app.AlertDialog

import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox

internal class ChangePassengerSeatsErrorHandler(
    private val loading: AlertDialog,
    private val activity: UpcomingRideActivity
) : (String, Int) -> Unit {
    override fun invoke(error: String, code: Int) {
        loading.hide()
        Toolbox.showErrorDialog(
            activity,
            error,
            null,
            activity.getString(R.string.ACTION_OK)
        )?.show()
    }
}
