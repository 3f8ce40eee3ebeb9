// Stand-in for android-maps-utils' SphericalUtil (com.google.maps.android): great-circle distance,
// heading and offset on a sphere of the Earth's radius.
package com.google.maps.android

import com.google.android.gms.maps.model.LatLng
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object SphericalUtil {
    private const val EARTH_RADIUS = 6371009.0

    private fun rad(deg: Double) = Math.toRadians(deg)

    /** Metres between two points (haversine). */
    @JvmStatic fun computeDistanceBetween(from: LatLng, to: LatLng): Double {
        val dLat = rad(to.latitude - from.latitude)
        val dLng = rad(to.longitude - from.longitude)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(rad(from.latitude)) * cos(rad(to.latitude)) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * EARTH_RADIUS * asin(sqrt(h))
    }

    /** Initial heading from one point to another, in degrees clockwise from north, in [-180, 180). */
    @JvmStatic fun computeHeading(from: LatLng, to: LatLng): Double {
        val lat1 = rad(from.latitude)
        val lat2 = rad(to.latitude)
        val dLng = rad(to.longitude - from.longitude)
        val heading = Math.toDegrees(atan2(sin(dLng) * cos(lat2), cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLng)))
        return if (heading >= 180) heading - 360 else heading
    }

    /** The point reached by going distance metres from a point along a heading in degrees. */
    @JvmStatic fun computeOffset(from: LatLng, distance: Double, heading: Double): LatLng {
        val d = distance / EARTH_RADIUS
        val h = rad(heading)
        val lat1 = rad(from.latitude)
        val lng1 = rad(from.longitude)
        val lat2 = asin(sin(lat1) * cos(d) + cos(lat1) * sin(d) * cos(h))
        val lng2 = lng1 + atan2(sin(h) * sin(d) * cos(lat1), cos(d) - sin(lat1) * sin(lat2))
        // Longitude isn't wrapped, because this stub's LatLng keeps values as given. An offset
        // across the 180th meridian gives a longitude past 180, which the real LatLng would wrap.
        return LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2))
    }
}
