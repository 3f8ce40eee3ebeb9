/*
 * Declares the map operations a screen offers: camera focus and zoom, typed markers, walking
 * polylines, polygons, itineraries and switching cluster mode. Callers may omit any argument that
 * has a default value.
 */
package io.ralbetia.padamvx.utils.map.interfaces

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager

import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.utils.map.DirectionType
import io.ralbetia.padamvx.utils.map.MarkerType
import io.ralbetia.padamvx.utils.map.cluster.PNodeClusterItem
import io.ralbetia.services.LocationPosition

interface MapActions {
    /**
     * The map is nullable, so callers must handle its absence.
     */
    val map: GoogleMap?

    fun animateMapFocus(latLng: LatLng, focus: Float = 16f)
    fun focusOnLocation(latLng: LatLng, focus: Float = 16f)
    /**
     * displayMarker may return null. The tag argument can be omitted, but showInfo has no default
     * and must always be passed.
     */
    fun displayMarker(type: MarkerType, markerName: String, markerLatLng: LatLng, tag: Int? = null, showInfo: Boolean): Marker?
    fun setCustomMarkerClick()
    fun setDefaultMarkerClick()
    fun zoomOnMap(latLngs: Array<LatLng>, zoom: Int = 200)
    fun displayItinerary(
            originType: MarkerType,
            origin: LocationPosition,
            destinationType: MarkerType,
            destination: LocationPosition
    )
    /**
     * Takes departure, pickup, dropoff and destination, with optional intermediate PNode stops. It
     * zooms by default (withZoom true, zoom 200).
     */
    fun displayFullItinerary(
            context: Context,
            departure: LocationPosition,
            pickup: LocationPosition,
            dropoff: LocationPosition,
            destination: LocationPosition,
            intermediateStops: ArrayList<PNode>? = null,
            withZoom: Boolean = true,
            zoom: Int = 200
    )
    fun removePolygones()
    fun drawWalkPolyline(context: Context, origin: LatLng, destination: LatLng, directionType: DirectionType)
    fun displayCurrentLocationMarker()
    fun removeDepartureMarker()
    fun removePickupMarker()
    fun removeDropoffMarker()
    fun removeDestinationMarker()
    /**
     * Takes a ClusterManager of PNodeClusterItem, such as PNodeClusterManager.
     */
    fun setClusterMode(clusterManager: ClusterManager<PNodeClusterItem>)
    fun disableClusterMode()
    fun clearMap()
    fun clearMarker(type: MarkerType)
    fun clearFullItinerary()
    fun clearZoom()
    fun removeMarker(marker: Marker)
    fun drawPolygon(
            latLngList: List<LatLng>,
            strokeColor: Int,
            fillColor: Int,
            strokeWidth: Float = 1f,
            fillTransparencyValue: Float = 0.4f,
            strokeTransparencyValue: Float = 1f
    )
}
