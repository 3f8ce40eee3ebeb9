/*
 * Wraps the fine-location permission check and request, a one-shot location lookup and reverse
 * geocoding in a stateless object. A screen first calls isPermissionGranted. If it is false, the
 * screen calls requestPositionPermissions and then matches REQUEST_CODE_PERMISSION_LOCATION in
 * onRequestPermissionsResult. locate does not check the permission itself, so callers must hold it
 * before calling. The Location that locate gives to success can then be passed to
 * getAddressFromLocation to get display text.
 */
package io.ralbetia.padamvx.utils.map

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * The device position: the location permission, one location fix, and the address of a location.
 */
object PositionManager {

    // The code the screens check in onRequestPermissionsResult
    const val REQUEST_CODE_PERMISSION_LOCATION = 1

    fun isPermissionGranted(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun requestPositionPermissions(activity: Activity) {
        ActivityCompat.requestPermissions(activity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            REQUEST_CODE_PERMISSION_LOCATION)
    }

    /**
     * The last known location when there is one, else the next fix; failure when no location
     * provider is on.
     */
    @SuppressLint("MissingPermission")
    fun locate(context: Context, success: (Location?) -> Unit, failure: () -> Unit) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only enabled providers are listed, and the passive provider is skipped because it only
        // relays fixes that other requests produce. The first remaining provider in list order is
        // used. With none left, failure is called and the method returns.
        val provider = manager.getProviders(true).firstOrNull { it != LocationManager.PASSIVE_PROVIDER } ?: return failure()
        // A cached fix answers at once. The early return keeps the fresh request below from also
        // calling success.
        manager.getLastKnownLocation(provider)?.let { return success(it) }
        // The listener runs on the main looper, so success is called on the main thread, once,
        // when the provider delivers its next fix.
        manager.requestSingleUpdate(provider, LocationListener { success(it) }, Looper.getMainLooper())
    }

    /**
     * The first address line the geocoder finds, else the coordinates as text.
     */
    fun getAddressFromLocation(context: Context, location: Location): String {
        val address = try {
            // At most one result is asked for. A geocoder exception and an empty or null result
            // both end in null.
            Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()?.getAddressLine(0)
        } catch (e: Exception) {
            null
        }
        // For 45.76, 4.84 with no address found, the result is "45.76, 4.84".
        return address ?: "${location.latitude}, ${location.longitude}"
    }
}
