/*
 * Location result callback: whatever location arrives, including null, it just dismisses the
 * loading dialog.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride

import android.location.Location

import androidx.appcompat.app.AlertDialog

internal class CurrentLocationHandler(
    private val loading: AlertDialog
) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        loading.dismiss()
    }
}
