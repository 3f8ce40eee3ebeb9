// Stand-in for Google Maps (play-services-maps): a renderer that keeps what is added to the map
// (markers, polylines, polygons, circles), moves its camera (Web Mercator, 256 px tiles) and fires
// the listeners that the code sets. Tests click through performMarkerClick / performMapClick.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.sin

class GoogleMap internal constructor(private val view: View?) {

    fun interface OnMarkerClickListener { fun onMarkerClick(marker: Marker): Boolean }
    fun interface OnMapClickListener { fun onMapClick(latLng: LatLng) }
    fun interface OnCameraIdleListener { fun onCameraIdle() }

    private val shapes = ArrayList<Any>()
    val markers: List<Marker> get() = shapes.filterIsInstance<Marker>()
    val polylines: List<Polyline> get() = shapes.filterIsInstance<Polyline>()
    val polygons: List<Polygon> get() = shapes.filterIsInstance<Polygon>()
    val circles: List<Circle> get() = shapes.filterIsInstance<Circle>()

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    val uiSettings = UiSettings()
    var mapType = MAP_TYPE_NORMAL
    /**
     * Any value is accepted here; the real map throws a SecurityException when this is turned on
     * without a location permission.
     */
    var isMyLocationEnabled = false

    private var markerClickListener: OnMarkerClickListener? = null
    private var mapClickListener: OnMapClickListener? = null
    private var cameraIdleListener: OnCameraIdleListener? = null

    /** The map's size in pixels; a view not laid out yet counts as a phone screen. */
    val width: Int get() = view?.width?.takeIf { it > 0 } ?: 1080
    /**
     * A view not laid out gets 1080 by 1920 here, whereas the real map throws on newLatLngBounds
     * with padding before layout.
     */
    val height: Int get() = view?.height?.takeIf { it > 0 } ?: 1920

    fun addMarker(options: MarkerOptions): Marker? = Marker(this, options).also { shapes.add(it) }
    fun addPolyline(options: PolylineOptions) = Polyline(this, options).also { shapes.add(it) }
    fun addPolygon(options: PolygonOptions) = Polygon(this, options).also { shapes.add(it) }
    fun addCircle(options: CircleOptions) = Circle(this, options).also { shapes.add(it) }
    fun clear() = shapes.clear()
    internal fun removeShape(shape: Any) { shapes.remove(shape) }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.positionOn(this)
        // The idle listener fires at once inside the call here; the real map calls it later, after
        // the camera has stopped.
        cameraIdleListener?.onCameraIdle()
    }

    /**
     * The camera jumps at once here; the real map animates over time first.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) { markerClickListener = listener }
    fun setOnMapClickListener(listener: OnMapClickListener?) { mapClickListener = listener }
    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) { cameraIdleListener = listener }

    /** A tap on a marker: the listener first; unless it consumes the tap, the info window opens and the camera centres on the marker. */
    fun performMarkerClick(marker: Marker): Boolean {
        val consumed = markerClickListener?.onMarkerClick(marker) ?: false
        if (!consumed) {
            marker.showInfoWindow()
            moveCamera(CameraUpdateFactory.newLatLng(marker.position))
        }
        return consumed
    }

    fun performMapClick(latLng: LatLng) { mapClickListener?.onMapClick(latLng) }

    companion object {
        const val MAP_TYPE_NONE = 0
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
        const val MAP_TYPE_HYBRID = 4

        /** Web Mercator: a point's position in world pixels at zoom 0 (256 px wide). */
        fun worldPoint(latLng: LatLng): Pair<Double, Double> {
            val s = sin(latLng.latitude.coerceIn(-85.0511, 85.0511) * PI / 180)
            return Pair(256 * (latLng.longitude / 360 + 0.5), 256 * (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)))
        }
    }
}

class UiSettings {
    var isMyLocationButtonEnabled = true
    var isAllGesturesEnabled = true
    var isZoomControlsEnabled = false
}

class CameraUpdate internal constructor(internal val positionOn: (GoogleMap) -> CameraPosition)

object CameraUpdateFactory {
    @JvmStatic fun newLatLng(latLng: LatLng) = CameraUpdate { CameraPosition(latLng, it.cameraPosition.zoom) }

    @JvmStatic fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom) }

    /** Centres the bounds and takes the largest zoom at which they fit inside the map less the padding. */
    @JvmStatic fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { map ->
        val (x1, y1) = GoogleMap.worldPoint(bounds.southwest)
        val (x2, y2) = GoogleMap.worldPoint(bounds.northeast)
        val fit = min((map.width - 2.0 * padding).coerceAtLeast(1.0) / (x2 - x1), (map.height - 2.0 * padding).coerceAtLeast(1.0) / (y1 - y2))
        CameraPosition(bounds.center, log2(fit).toFloat().coerceIn(2f, 21f))
    }
}

fun interface OnMapReadyCallback { fun onMapReady(googleMap: GoogleMap) }

/** Hands over one map per view, on the main thread after the caller returns, as the real one does. */
internal class MapHolder(private val view: View) {
    private var map: GoogleMap? = null
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map ?: GoogleMap(view).also { map = it }) }
    }
}

open class SupportMapFragment : Fragment() {
    private var holder: MapHolder? = null
    private val pending = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).also { view ->
            holder = MapHolder(view).also { h -> pending.forEach { h.getMapAsync(it) } }
            pending.clear()
        }

    fun getMapAsync(callback: OnMapReadyCallback) {
        holder?.getMapAsync(callback) ?: pending.add(callback)
    }

    companion object {
        @JvmStatic fun newInstance() = SupportMapFragment()
    }
}

open class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val holder = MapHolder(this)
    fun getMapAsync(callback: OnMapReadyCallback) = holder.getMapAsync(callback)
    /**
     * These lifecycle calls do nothing here; the real MapView needs them forwarded or it shows no
     * map.
     */
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
    fun onLowMemory() {}
    fun onSaveInstanceState(outState: Bundle) {}
}
