/*
 * Dialog button callback that, when invoked, builds a dial intent for the stored phone number and
 * starts it from the activity.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride

import androidx.appcompat.app.AlertDialog

import io.ralbetia.utils.Toolbox

internal class CallDriverDialogHandler(
    private val phoneNumber: String,
    private val activity: UpcomingRideActivity
) : (AlertDialog) -> Unit {
    override fun invoke(it: AlertDialog) {
        val callIntent = Toolbox.getDialIntent(phoneNumber)
        activity.startActivity(callIntent)
    }
}
