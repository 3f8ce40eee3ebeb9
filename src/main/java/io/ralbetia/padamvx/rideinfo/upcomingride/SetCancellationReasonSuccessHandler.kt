/*
 * Success callback for setting a cancellation reason: dismisses the loading dialog, shows the
 * message as a short toast, then finishes the activity.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride

import androidx.appcompat.app.AlertDialog

import io.ralbetia.utils.Toolbox

internal class SetCancellationReasonSuccessHandler(
    private val loading: AlertDialog,
    private val activity: UpcomingRideActivity
) : (String) -> Unit {
    override fun invoke(message: String) {
        loading.dismiss()
        Toolbox.showShortToast(activity, message)
        activity.finish()
    }
}
