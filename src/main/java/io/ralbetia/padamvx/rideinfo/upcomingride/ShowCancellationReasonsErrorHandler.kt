/*
 * Error callback for fetching cancellation reasons: dismisses the loading dialog, then requests an
 * error dialog with the message and an OK label.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride

import androidx.appcompat.app.AlertDialog

import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox

internal class ShowCancellationReasonsErrorHandler(
    private val loading: AlertDialog,
    private val activity: UpcomingRideActivity
) : (String, Int) -> Unit {
    override fun invoke(message: String, code: Int) {
        loading.dismiss()
        Toolbox.showErrorDialog(activity, message, null, activity.getString(R.string.ACTION_OK))
    }
}
