/*
 * Stateless helpers that build Google Maps drawing options and a location-permission dialog.
 * Polyline builders turn coordinates into PolylineOptions, either as given or as a circular arc
 * between two points. Marker helpers turn a MarkerType into MarkerOptions with the matching
 * drawable icon. Nothing is added to a map here; the returned options and bounds are for the
 * caller to apply.
 */
package io.ralbetia.padamvx.utils.map

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.SphericalUtil
import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox

class MapTools {
    companion object {

        /**
         * Adds the points in list order; an empty list yields options with no points.
         */
        fun drawPolyline(latLngs: List<LatLng>): PolylineOptions {
            val polylineOptions = PolylineOptions()
            for (point in latLngs) {
                polylineOptions.add(point)
            }
            return polylineOptions
        }

        fun drawCurvedPolyline(p1: LatLng, p2: LatLng): PolylineOptions {
            //Calculate distance and heading between two points
            val d = SphericalUtil.computeDistanceBetween(p1, p2)
            val h = SphericalUtil.computeHeading(p1, p2)

            //Midpoint position
            val p = SphericalUtil.computeOffset(p1, d * 0.5, h)

            //Apply some mathematics to calculate position of the circle center
            val x = (1 - 16.0) * d * 0.5 / (2 * 4.0)
            val r = (1 + 16.0) * d * 0.5 / (2 * 4.0)

            //Calculate position of the circle center
            val c = SphericalUtil.computeOffset(p, x, h + 90.0)

            //Polyline options
            val polylineOptions = PolylineOptions()

            //Calculate heading between circle center and two points
            val h1 = SphericalUtil.computeHeading(c, p1)
            val h2 = SphericalUtil.computeHeading(c, p2)

            //Calculate positions of points on circle border and add them to polyline options
            val numpoints = 600
            // The step is the heading difference wrapped into [-180, 180). computeHeading returns
            // values in [-180, 180), so the wrap keeps the arc on the short way round when the
            // difference crosses that boundary.
            val step = (((h2 - h1) % 360.0 + 540.0) % 360.0 - 180.0) / numpoints

            // The range is inclusive, so it yields 601 points and the last one falls on the
            // heading toward p2.
            for (i in 0..numpoints) {
                val pi = SphericalUtil.computeOffset(c, r, h1 + i * step)
                polylineOptions.add(pi)
            }

            return polylineOptions
        }

        fun createMarkerOptions(type: MarkerType, markerName: String, markerLatLng: LatLng): MarkerOptions {
            val options = MarkerOptions()

            options.apply {
                position(markerLatLng)
                title(markerName)
                icon(getMarkerIcon(type))
            }

            return options
        }

        /**
         * NODE and INTERMEDIATE_STOP share the pin_node drawable. The when has no else, so a new
         * MarkerType will not compile until it is mapped here.
         */
        fun getMarkerIcon(type: MarkerType): BitmapDescriptor {
            return BitmapDescriptorFactory.fromResource(
                when (type) {
                    MarkerType.DEPARTURE -> R.drawable.dot_departure
                    MarkerType.ARRIVAL -> R.drawable.dot_arrival
                    MarkerType.PICKUP -> R.drawable.pin_pickup
                    MarkerType.DROPOFF -> R.drawable.pin_dropoff
                    MarkerType.SELECTED_NODE -> R.drawable.pin_selected_node
                    MarkerType.BUS -> R.drawable.ralbetia_pin_bus
                    MarkerType.NODE, MarkerType.INTERMEDIATE_STOP -> R.drawable.pin_node
                }
            )
        }

        /**
         * Returns a color resource id, not a resolved color. Both departure-side walks share one
         * color and the arrival walk has its own.
         */
        fun getDirectionType(type: DirectionType): Int {
            return when (type) {
                DirectionType.WALK_FROM_GEOLOCATION, DirectionType.WALK_DEPARTURE -> R.color.puiColorInformationPU
                DirectionType.WALK_ARRIVAL -> R.color.puiColorInformationDO
            }
        }

        /**
         * At least one point is required, since LatLngBounds.Builder.build throws when nothing has
         * been included.
         */
        fun getBounds(vararg latLngs: LatLng): LatLngBounds {
            val latLngBounds = LatLngBounds.Builder()

            latLngs.forEach { latLngBounds.include(it) }

            return latLngBounds.build()
        }

        /**
         * show() displays the dialog before it is returned. The positive button hands the context
         * to Toolbox.goToLocationPermissionSettings; the negative button has no listener and only
         * dismisses.
         */
        fun showWhyGeolocateMeDialog(context: Context): AlertDialog {
            return AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.LABEL_GEOLOCATION))
                    .setMessage(context.getString(R.string.TEXT_GEOLOCATION))
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_locate_me))
                    .setPositiveButton(context.getString(R.string.ACTION_SETTINGS)) { _, _ -> Toolbox.goToLocationPermissionSettings(context) }
                    .setNegativeButton(context.getString(R.string.ACTION_UNDERSTAND), null)
                    .show()

        }
    }
}
