/*
 * Location failure callback: dismisses the loading dialog, then shows a long toast with the
 * geolocation error string taken from resources.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride

import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import io.ralbetia.padamvx.R

internal class CurrentLocationErrorHandler(
    private val loading: AlertDialog,
    private val activity: UpcomingRideActivity
) : () -> Unit {
    override fun invoke() {
        loading.dismiss()
        Toast.makeText(
            activity,
            R.string.FLOW_HELPER_ERROR_GEOLOC,
            Toast.LENGTH_LONG
        ).show()
    }
}
