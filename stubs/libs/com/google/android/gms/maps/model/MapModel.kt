// Stand-in for Google Maps (play-services-maps) model classes: the map's shapes, markers and
// coordinates, kept as plain values that the stand-in GoogleMap draws by keeping them.
package com.google.android.gms.maps.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.GoogleMap

/**
 * Values are kept as given, while the Maps SDK's LatLng clamps latitude into [-90, 90] and wraps
 * longitude into [-180, 180).
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LatLng> {
            override fun createFromParcel(source: Parcel) = LatLng(source.readDouble(), source.readDouble())
            override fun newArray(size: Int) = arrayOfNulls<LatLng>(size)
        }
    }
}

/**
 * The Maps SDK's constructor throws when southwest lies north of northeast, but this one doesn't
 * check. Here center, contains and the builder use plain longitude ranges, so bounds that cross
 * the 180th meridian aren't handled as the SDK handles them.
 */
class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng) {
    val center: LatLng get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    fun contains(point: LatLng) = point.latitude in southwest.latitude..northeast.latitude &&
        point.longitude in southwest.longitude..northeast.longitude

    class Builder {
        private val points = ArrayList<LatLng>()
        fun include(point: LatLng): Builder = apply { points.add(point) }
        fun build(): LatLngBounds {
            check(points.isNotEmpty()) { "no included points" }
            return LatLngBounds(
                LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude }))
        }
    }
}

class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

/** An icon: a drawable resource or a bitmap. */
class BitmapDescriptor internal constructor(val resourceId: Int, val bitmap: Bitmap?)

object BitmapDescriptorFactory {
    @JvmStatic fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId, null)
    @JvmStatic fun fromBitmap(image: Bitmap) = BitmapDescriptor(0, image)
}

open class PatternItem
class Dot : PatternItem()
class Gap(val length: Float) : PatternItem()

class MarkerOptions {
    private var position: LatLng? = null
    private var title: String? = null
    private var snippet: String? = null
    private var icon: BitmapDescriptor? = null
    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(title: String?) = apply { this.title = title }
    fun snippet(snippet: String?) = apply { this.snippet = snippet }
    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
    fun getPosition() = position
    fun getTitle() = title
    fun getSnippet() = snippet
    fun getIcon() = icon
}

class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions) {
    var position: LatLng = options.getPosition() ?: throw IllegalArgumentException("no position")
    var title: String? = options.getTitle()
    var snippet: String? = options.getSnippet()
    var icon: BitmapDescriptor? = options.getIcon()
    var tag: Any? = null
    var isVisible = true
    var isInfoWindowShown = false
        private set

    /**
     * This only sets the flag and draws nothing, unlike the SDK, which opens the info window on
     * the map.
     */
    fun showInfoWindow() { isInfoWindowShown = true }
    fun hideInfoWindow() { isInfoWindowShown = false }
    fun remove() { map.removeShape(this) }
}

class PolylineOptions {
    val points = ArrayList<LatLng>()
    var width = 10f; private set
    var color = 0xff000000.toInt(); private set
    var isGeodesic = false; private set
    fun add(point: LatLng) = apply { points.add(point) }
    fun width(width: Float) = apply { this.width = width }
    fun color(color: Int) = apply { this.color = color }
    fun geodesic(geodesic: Boolean) = apply { isGeodesic = geodesic }
}

class Polyline internal constructor(private val map: GoogleMap, options: PolylineOptions) {
    val points: List<LatLng> = ArrayList(options.points)
    val width = options.width
    val color = options.color
    var pattern: List<PatternItem>? = null
    fun remove() { map.removeShape(this) }
}

/** Outline and fill shared by polygons and circles. */
abstract class ShapeOptions<T : ShapeOptions<T>> {
    var isClickable = false; private set
    var strokeWidth = 10f; private set
    var strokeColor = 0xff000000.toInt(); private set
    var fillColor = 0; private set
    @Suppress("UNCHECKED_CAST") private fun self() = this as T
    fun clickable(clickable: Boolean) = self().also { isClickable = clickable }
    fun strokeWidth(width: Float) = self().also { strokeWidth = width }
    fun strokeColor(color: Int) = self().also { strokeColor = color }
    fun fillColor(color: Int) = self().also { fillColor = color }
}

class PolygonOptions : ShapeOptions<PolygonOptions>() {
    val points = ArrayList<LatLng>()
    fun addAll(points: Iterable<LatLng>) = apply { this.points.addAll(points) }
}

class Polygon internal constructor(private val map: GoogleMap, val options: PolygonOptions) {
    val points: List<LatLng> = ArrayList(options.points)
    fun remove() { map.removeShape(this) }
}

class CircleOptions : ShapeOptions<CircleOptions>() {
    var center: LatLng? = null; private set
    var radius = 0.0; private set
    fun center(center: LatLng) = apply { this.center = center }
    fun radius(radius: Double) = apply { this.radius = radius }
}

class Circle internal constructor(private val map: GoogleMap, val options: CircleOptions) {
    val center: LatLng = options.center ?: throw IllegalArgumentException("no center")
    val radius = options.radius
    fun remove() { map.removeShape(this) }
}
