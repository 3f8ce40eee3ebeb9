/*
 * Hosts a Google Map inside a child SupportMapFragment and, through MapActions, draws and clears
 * itinerary markers, a straight ride polyline, dotted walking routes fetched from osrmAPI, and
 * zone polygons or circles. The map arrives asynchronously: onMapReady stores it in mMap, moves
 * the camera to the shared focus area and only then notifies the shared listener. Until then, most
 * drawing calls do nothing because they go through mMap?. Each single-instance marker type and
 * each walk direction keeps one stored reference, so redrawing replaces the old object and the
 * clear methods can remove it. newInstance must run before the fragment's map is ready, because it
 * fills the companion fields that onMapReady and resetZoom read.
 */
package io.ralbetia.padamvx.utils.map

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.clustering.ClusterManager

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.log.Logger
import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.map.cluster.PNodeClusterItem
import io.ralbetia.padamvx.utils.map.interfaces.MapActions
import io.ralbetia.services.LocationPosition
import io.ralbetia.utils.addTransparency
import io.ralbetia.utils.hasMultipleItems

import kotlin.math.floor

@Suppress("TooManyFunctions")
class MapFragment: Fragment(), OnMapReadyCallback,
	MapActions {

	/**
	 * Log tag shared by every Logger call in this class.
	 */
	private val TAG = MapFragment::class.java.simpleName

	/**
	 * Null until onMapReady runs; every method that uses it through ?. silently does nothing
	 * before then.
	 */
	private var mMap: GoogleMap? = null

	/**
	 * Stored reference for the DEPARTURE marker, read by getStoredMarker for reuse and nulled by
	 * its remove method.
	 */
	private var mDepartureMarker: Marker? = null
	private var mDestinationMarker: Marker? = null
	private var mPickupMarker: Marker? = null
	private var mDropoffMarker: Marker? = null
	/**
	 * Null when no stop marker exists; storeIntermediateStop creates it on the first stop and
	 * removeIntermediateStopMarkers sets it back to null.
	 */
	private var mIntermediateStopMarkers: ArrayList<Marker>? = null
	private var mBusMarker: Marker? = null
	/**
	 * Ride polyline between pickup, stops and dropoff; storeRidePolyline removes the previous one
	 * before replacing it.
	 */
	private var mPolyline: Polyline? = null
	private var mDepartureWalkPolyline: Polyline? = null
	private var mDestinationWalkPolyline: Polyline? = null
	private var mGeolocationWalkPolyline: Polyline? = null
	/**
	 * Shapes added by drawPolygon, kept so that removePolygones can take them off the map.
	 */
	private val mZonePolygon = arrayListOf<Polygon>()
	private val mZoneCircle = arrayListOf<Circle>()

	override fun clearZoom() {
		resetZoom()
	}

	/**
	 * Nulls the stored references first, then clear() also removes NODE, SELECTED_NODE and zone
	 * shapes, which have no dedicated remove path here.
	 */
	override fun clearMap() {
		Logger.v(TAG, "CLEAR MAP")
		removeFullItinerary()
		mMap?.clear()
	}

	/**
	 * The marker is removed only once the map is ready; before that the call is ignored.
	 */
	override fun removeMarker(marker: Marker) {
		mMap?.let {
			marker.remove()
		}
	}

	override fun removePickupMarker() {
		removePickupMarkerFromMap()
	}

	override fun removeDropoffMarker() {
		removeDropoffMarkerFromMap()
	}

	override fun removeDepartureMarker() {
		removeDepartureMarkerFromMap()
	}

	override fun removeDestinationMarker() {
		removeDestinationMarkerFromMap()
	}

	override fun displayCurrentLocationMarker() {
		// Enabling the my-location layer needs a location permission at runtime, or the Maps SDK
		// throws a SecurityException. The built-in button stays hidden.
		mMap?.isMyLocationEnabled = true
		mMap?.uiSettings?.isMyLocationButtonEnabled = false
	}

	/**
	 * The cluster manager receives marker clicks and camera-idle events. disableClusterMode only
	 * detaches the camera-idle listener, so marker clicks keep going to the cluster manager until
	 * setCustomMarkerClick or setDefaultMarkerClick replaces it.
	 */
	override fun setClusterMode(clusterManager: ClusterManager<PNodeClusterItem>) {
		mMap?.apply {
			setOnMarkerClickListener(clusterManager)
			setOnCameraIdleListener(clusterManager)
			clusterManager.setOnClusterClickListener {
				// Zooms two levels in, rounded down: a camera at 13.4 gives floor(15.4) = 15.0.
				// Returning true consumes the click.
				val zoom = floor((cameraPosition.zoom + 2).toDouble()).toFloat()
				animatCameraMapFocus(it.position, zoom)
				return@setOnClusterClickListener true
			}
		}
	}

	/**
	 * Draws only origin and destination markers joined by a straight two-point polyline, with no
	 * tag and hidden info windows. No walking route or stops are added.
	 */
	override fun displayItinerary(
		originType: MarkerType,
		origin: LocationPosition,
		destinationType: MarkerType,
		destination: LocationPosition
	) {
		Logger.v(
			TAG, "DISPLAY ITINERARY between " +
				"\norigin : ${origin.name}" +
				"\ndestination : ${destination.name}"
		)
		val fakePickup = LatLng(
			origin.position.latitude,
			origin.position.longitude
		)
		val fakeDropoff = LatLng(
			destination.position.latitude,
			destination.position.longitude
		)

		// Reusing stored markers means a repeated call moves the existing markers instead of
		// stacking new ones.
		displayMarker(type = originType, markerName = origin.name, fakePickup, tag = null, showInfo = false)
		displayMarker(type = destinationType, markerName = destination.name, fakeDropoff, tag = null, showInfo = false)
		displayPolyline(fakePickup, fakeDropoff)
	}

	override fun drawWalkPolyline(
		context: Context,
		origin: LatLng,
		destination: LatLng,
		directionType: DirectionType
	) {
		displayWalkPolyline(context, origin, destination, directionType)
	}

	/**
	 * Colors get their transparency applied through addTransparency before use. Every shape is
	 * clickable and is kept in a list for removePolygones.
	 */
	override fun drawPolygon(
        latLngList: List<LatLng>,
        strokeColor: Int,
        fillColor: Int,
        strokeWidth: Float,
        fillTransparencyValue: Float,
        strokeTransparencyValue: Float
    ) {
        val strokeColorWithTransparency = strokeColor.addTransparency(
            alpha = strokeTransparencyValue
        )
        val fillColorWithTransparency = fillColor.addTransparency(
            alpha = fillTransparencyValue
        )

		when(latLngList.hasMultipleItems()){
			true -> {
				val options = PolygonOptions()
					.addAll(latLngList)
					.clickable(true)
					.strokeWidth(strokeWidth)
					.strokeColor(strokeColorWithTransparency)
					.fillColor(fillColorWithTransparency)
				mMap?.addPolygon(options)?.let {
					mZonePolygon.add(it)
				}
			}
			// When hasMultipleItems is false, the first point becomes the center of a 100 m
			// circle. The list must therefore hold at least one point, or latLngList[0] throws.
			false -> {
				val options = CircleOptions()
					.center(latLngList[0])
					.radius(100.0)
					.clickable(true)
					.strokeWidth(strokeWidth)
					.strokeColor(strokeColorWithTransparency)
					.fillColor(fillColorWithTransparency)
				mMap?.addCircle(options)?.let {
					mZoneCircle.add(it)
				}
			}
		}
	}

	/**
	 * Removes every polygon and circle that drawPolygon has added to the map.
	 */
	override fun removePolygones() {
		for(polygon in mZonePolygon) {
			polygon.remove()
		}

		for(circle in mZoneCircle) {
			circle.remove()
		}
	}

	override val map: GoogleMap?
		get() = mMap

	override fun setCustomMarkerClick() {
		manageCustomOnClickMarker()
	}

	override fun setDefaultMarkerClick() {
		setDefaultOnClickMarker()
	}

	override fun disableClusterMode() {
		mMap?.setOnCameraIdleListener(null)
	}

	override fun clearFullItinerary() {
		removeFullItinerary()
	}

	override fun clearMarker(type: MarkerType) {
		removeMarker(type)
	}

	/**
	 * The Int is passed to newLatLngBounds as padding in pixels. LatLngBounds.Builder.build throws
	 * if no point was included, so latLngs must not be empty.
	 */
	override fun zoomOnMap(latLngs: Array<LatLng>, zoom: Int) {
		mMap?.let {
			Logger.v(TAG, "UPDATE ZOOM MAP")
			val builder = LatLngBounds.Builder()
			for(latLng in latLngs) {
				builder.include(latLng)
			}
			val bounds = builder.build()
			animateCameraMapZoom(bounds, zoom)
		}
	}

	override fun focusOnLocation(latLng: LatLng, focus: Float) {
		moveCamera(latLng, focus)
	}

	override fun animateMapFocus(latLng: LatLng, focus: Float) {
		animatCameraMapFocus(latLng, focus)
	}

	/**
	 * Returns null when the map is not ready or addMarker gives nothing. showInfo and tag apply
	 * only to newly created markers; a reused marker keeps its current tag and info-window state.
	 */
	override fun displayMarker(
		type: MarkerType,
		markerName: String,
		markerLatLng: LatLng,
		tag: Int?,
		showInfo: Boolean
	): Marker? {
		var createdMarker: Marker? = null
		mMap?.let {
			Logger.v(TAG, "DISPLAY ${type} MARKER")
			// Reuses the stored marker for the single-instance types, so a second call with a new
			// position keeps the old marker and moves it there. BUS, NODE and SELECTED_NODE always
			// create a new marker.
			val storedMarker = getStoredMarker(type, markerLatLng)
			createdMarker = if (storedMarker != null)
				storedMarker.also { stored -> stored.position = markerLatLng }
			else {
				Logger.v(TAG, "CREATE ${type} MARKER")
				val markerOptions = MapTools.createMarkerOptions(type, markerName, markerLatLng)
				// The new marker is stored by type, so later calls of getStoredMarker, clearMarker
				// and removeFullItinerary can find it.
				it.addMarker(markerOptions)?.let { markerCreated ->

					if (showInfo)
						markerCreated.showInfoWindow()
					else
						markerCreated.hideInfoWindow()

					tag?.let { nnTag ->
						markerCreated.tag = nnTag
					}
					storeMarker(markerCreated, type)
					markerCreated
				}
			}
			return createdMarker
		}
		return createdMarker
	}

	/**
	 * When pickup, dropoff and stops all match the stored markers, nothing is redrawn, not even
	 * the walking routes or the zoom.
	 */
	override fun displayFullItinerary(
		context: Context,
		departure: LocationPosition,
		pickup: LocationPosition,
		dropoff: LocationPosition,
		destination: LocationPosition,
		intermediateStops: ArrayList<PNode>?,
		withZoom: Boolean,
		zoom: Int
	) {
		val pickupPoint = LatLng(pickup.position.latitude, pickup.position.longitude)
		val dropoffPoint = LatLng(dropoff.position.latitude, dropoff.position.longitude)
		val departurePoint = LatLng(departure.position.latitude, departure.position.longitude)
		val destinationPoint = LatLng(destination.position.latitude, destination.position.longitude)

		if (isSameNodeItinerary(pickupPoint, dropoffPoint, intermediateStops)) {
			return
		} else {
			// Order matters: these checks compare against the pickup and dropoff markers still on
			// the map, so they must run before displayNodeItinerary replaces those markers. A walk
			// is fetched only when the node moved and the address is not already at the node.
			if (!isSamePickupPosition(pickupPoint) && !isSamePosition(departurePoint, pickupPoint)) {
				displayWalkItineraryToPoint(context, departure, pickup, DirectionType.WALK_DEPARTURE)
			}
			if (!isSameDropoffPosition(dropoffPoint) && !isSamePosition(destinationPoint, dropoffPoint)) {
				displayWalkItineraryToPoint(context, destination, dropoff, DirectionType.WALK_ARRIVAL)
			}
			displayNodeItinerary(pickup, dropoff, intermediateStops)
			if (withZoom) {
				// Framing uses only departure and destination with the interface's default
				// padding, and the zoom argument of this method is not used here.
				zoomOnMap(arrayOf(departurePoint, destinationPoint))
			}
		}
	}

	/**
	 * Reads the companion's lateinit focus area, which throws if newInstance never set it. The
	 * camera moves at zoom 16 without animation.
	 */
	private fun resetZoom() {
		moveCamera(mapFocusArea)
	}

	private fun moveCamera(focusLatLng: LatLng, zoom: Float = 16f) {
		mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(focusLatLng, zoom))
	}

	private fun animatCameraMapFocus(latLng: LatLng, zoom: Float = 16f) {
		mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
	}

	/**
	 * Despite its name, zoom is the padding in pixels around the bounds, 200 by default.
	 */
	private fun animateCameraMapZoom(bounds: LatLngBounds, zoom: Int = 200) {
		mMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, zoom))
	}

	private fun manageCustomOnClickMarker() {
		// Returning true consumes the click, so the map's default camera move and info window are
		// suppressed and only the listener reacts.
		mMap?.setOnMarkerClickListener {
			mapListener?.onMapClickMarker(it)
			return@setOnMarkerClickListener true
		}
	}

	private fun setDefaultOnClickMarker() {
		// Returning false lets the map also run its default click handling of centering on the
		// marker, in addition to the info window shown here.
		mMap?.setOnMarkerClickListener {
			it.showInfoWindow()
			return@setOnMarkerClickListener false
		}
	}

	private fun displayNodeItinerary(
		pickup: LocationPosition,
		dropoff: LocationPosition,
		intermediateStops: ArrayList<PNode>?
	) {
		// Clearing first empties the stop list and the pickup and dropoff references. Every marker
		// below is therefore newly created instead of reused, and stops that were dropped from the
		// ride do not remain.
		removeNodeItinerary()
		val pickupPoint = LatLng(pickup.position.latitude, pickup.position.longitude)
		val dropoffPoint = LatLng(dropoff.position.latitude, dropoff.position.longitude)
		val intermediateStopsLatLng = intermediateStops.getStopsLatLng()

		displayMarker(type = MarkerType.PICKUP, markerName = pickup.position.address, pickupPoint, showInfo = false)
		displayMarker(type = MarkerType.DROPOFF, markerName = dropoff.position.address, dropoffPoint, showInfo = false)
		displayStopMarkersIfNeeded(intermediateStops)
		displayPolyline(pickupPoint, dropoffPoint, intermediateStopsLatLng)
	}

	/**
	 * The address marker is DEPARTURE for the departure or geolocation walks and ARRIVAL for the
	 * arrival walk. The route itself arrives later from the directions call.
	 */
	private fun displayWalkItineraryToPoint(
		context: Context,
		addressPosition: LocationPosition,
		pointPosition: LocationPosition,
		directionType: DirectionType
	) {
		val addressLatLng = LatLng(addressPosition.position.latitude, addressPosition.position.longitude)
		val pointLatLng = LatLng(pointPosition.position.latitude, pointPosition.position.longitude)

		displayMarker(type = directionType.getAddressMarkerType(), markerName = addressPosition.position.address, addressLatLng, showInfo = false)
		displayWalkPolyline(context, addressLatLng, pointLatLng, directionType)
	}

	private fun displayStopMarkersIfNeeded(intermediateStops: ArrayList<PNode>?) {
		intermediateStops?.forEach {
			displayStopMarker(it)
		}
	}

	private fun displayStopMarker(pNode: PNode) {
		val nodeLatLng = LatLng(pNode.position.latitude, pNode.position.longitude)
		displayMarker(MarkerType.INTERMEDIATE_STOP, pNode.name, nodeLatLng, showInfo = false)
	}

	/**
	 * Points are ordered departure, then stops in list order, then destination. A null stop list
	 * yields a plain two-point line.
	 */
	private fun displayPolyline(
		departure: LatLng,
		destination: LatLng,
		intermediateStops: ArrayList<LatLng>? = null
	) {
		Logger.v(TAG, "DISPLAY POLYLINE")
		val list = arrayListOf<LatLng>()
		list.add(departure)
		if(intermediateStops != null) list.addAll(intermediateStops)
		list.add(destination)
		drawPolyline(list)
	}

	/**
	 * Asynchronous. On success, the returned route points are drawn as a dotted line of this
	 * direction type. On failure, only a log line is written and any earlier walk polyline of that
	 * type stays on the map.
	 */
	private fun displayWalkPolyline(
		context: Context,
		origin: LatLng,
		destination: LatLng,
		directionType: DirectionType
	) {
		Logger.v(TAG, "perform ${directionType} directions call")
		Ralbetia.osrmAPI.performWalkDirections(origin, destination,
			{
				drawWalkPolyline(context, it, directionType)
			},
			{
				Logger.v(TAG, "Failed to find directions")
			}
		)
	}

	/**
	 * Width 5 with geodesic off gives straight segments on the projected map. The result may be
	 * null before the map is ready, yet the previous ride polyline is still removed.
	 */
	private fun drawPolyline(latLngs: ArrayList<LatLng>) {

		val polylineOptions = MapTools.drawPolyline(latLngs)
		storeRidePolyline(
			mMap?.addPolyline(polylineOptions.width(5f).geodesic(false))
		)
	}

	/**
	 * Runs from the directions callback and dereferences mMap with !!, so it requires the map to
	 * be ready. The color comes from the resource id that MapTools maps to this direction type,
	 * and the line is dotted with 8 px gaps.
	 */
	private fun drawWalkPolyline(context: Context, directions: List<LatLng>, directionType: DirectionType) {
		val polylineOptions = PolylineOptions()
		val pattern = listOf<PatternItem>(Dot(), Gap(8f))
		polylineOptions.color(ContextCompat.getColor(context, MapTools.getDirectionType(directionType)))
		directions.forEach {
			polylineOptions.add(it)
		}
		val polyline = mMap!!.addPolyline(polylineOptions).let {
			it.pattern = pattern
			it
		}
		// Replaces the earlier walk polyline of the same direction type only, so departure,
		// arrival and geolocation walks can coexist.
		storeWalkPolyline(polyline, directionType)
	}

	@Suppress("UnusedPrivateMember")
	private fun showCurvedPolyline(p1: LatLng, p2: LatLng) {
		val polylineOptions = MapTools.drawCurvedPolyline(p1, p2)
		mMap?.addPolyline(polylineOptions.width(5f).geodesic(false))
	}

	private fun DirectionType.getAddressMarkerType(): MarkerType {
		return when(this){
			DirectionType.WALK_DEPARTURE,
			DirectionType.WALK_FROM_GEOLOCATION -> MarkerType.DEPARTURE
			DirectionType.WALK_ARRIVAL -> MarkerType.ARRIVAL
		}
	}

	private fun DirectionType.getNodeMarkerType(): MarkerType {
		return when(this){
			DirectionType.WALK_DEPARTURE,
			DirectionType.WALK_FROM_GEOLOCATION -> MarkerType.PICKUP
			DirectionType.WALK_ARRIVAL -> MarkerType.DROPOFF
		}
	}

	/**
	 * Returns the marker to reuse for a type. Only single-instance types and stops at an exactly
	 * equal position can be reused; BUS, NODE and SELECTED_NODE always get new markers.
	 */
	private fun getStoredMarker(type: MarkerType, markerLatLng: LatLng): Marker? {
		return when(type) {
			MarkerType.DEPARTURE -> mDepartureMarker
			MarkerType.ARRIVAL -> mDestinationMarker
			MarkerType.PICKUP -> mPickupMarker
			MarkerType.DROPOFF -> mDropoffMarker
			MarkerType.INTERMEDIATE_STOP -> getIntermediateStopMarker(markerLatLng)
			MarkerType.BUS -> null
			MarkerType.NODE -> null
			MarkerType.SELECTED_NODE -> null
		}
	}

	/**
	 * Matches by exact LatLng equality of latitude and longitude, so a stop whose coordinates
	 * differ even slightly counts as new.
	 */
	private fun getIntermediateStopMarker(markerLatLng: LatLng): Marker? {
		val marker = mIntermediateStopMarkers?.find {
			LatLng(it.position.latitude, it.position.longitude) == markerLatLng
		}
		return marker
	}

	/**
	 * Keeps null distinct from empty: a null receiver returns null, while an empty list returns an
	 * empty list. Either way, displayPolyline adds no middle points.
	 */
	private fun ArrayList<PNode>?.getStopsLatLng(): ArrayList<LatLng>? {
		val result = arrayListOf<LatLng>()
		this?.forEach {
			result.add(LatLng(it.position.latitude, it.position.longitude))
		}
		return this?.let{ result }
	}

	/**
	 * Covers all stored itinerary objects except the bus marker and the geolocation walk polyline.
	 */
	private fun removeFullItinerary() {
		removeDepartureMarkerFromMap()
		removeDestinationMarkerFromMap()
		removePickupMarkerFromMap()
		removeDropoffMarkerFromMap()
		removeIntermediateStopMarkers()
		removeDepartureWalkPolyline()
		removeDestinationWalkPolyline()
		removePolyline()
	}

	private fun removeNodeItinerary() {
		removePickupMarkerFromMap()
		removeDropoffMarkerFromMap()
		removeIntermediateStopMarkers()
		removePolyline()
	}

	/**
	 * NODE and SELECTED_NODE are not tracked, so clearing them here does nothing; only clearMap
	 * removes them.
	 */
	private fun removeMarker(type: MarkerType) {
		when(type) {
			MarkerType.DEPARTURE -> removeDepartureMarkerFromMap()
			MarkerType.ARRIVAL -> removeDestinationMarkerFromMap()
			MarkerType.PICKUP -> removePickupMarkerFromMap()
			MarkerType.DROPOFF -> removeDropoffMarkerFromMap()
			MarkerType.INTERMEDIATE_STOP -> removeIntermediateStopMarkers()
			MarkerType.BUS -> removeBusMarker()
			else -> Unit
		}
	}

	private fun removePolyline() {
		Logger.v(TAG, " REMOVE RIDE POLYLINE")
		mPolyline?.remove()
		mPolyline = null
	}

	private fun removeDepartureWalkPolyline() {
		Logger.v(TAG, " REMOVE DEPARTURE WALK POLYLINE")
		mDepartureWalkPolyline?.remove()
		mDepartureWalkPolyline = null
	}

	private fun removeDestinationWalkPolyline() {
		Logger.v(TAG, " REMOVE DESTINATION WALK POLYLINE")
		mDestinationWalkPolyline?.remove()
		mDestinationWalkPolyline = null
	}

	private fun removeGeolocationWalkPolyline() {
		Logger.v(TAG, " REMOVE GEOLOCATION WALK POLYLINE")
		mGeolocationWalkPolyline?.remove()
		mGeolocationWalkPolyline = null
	}

	private fun removePickupMarkerFromMap() {
		Logger.v(TAG, " REMOVE PICKUP MARKER")
		mPickupMarker?.remove()
		mPickupMarker = null
	}

	private fun removeDropoffMarkerFromMap() {
		Logger.v(TAG, " REMOVE DROPOFF MARKER")
		mDropoffMarker?.remove()
		mDropoffMarker = null
	}

	private fun removeDepartureMarkerFromMap() {
		Logger.v(TAG, " REMOVE DEPARTURE MARKER")
		mDepartureMarker?.remove()
		mDepartureMarker = null
	}

	private fun removeDestinationMarkerFromMap() {
		Logger.v(TAG, " REMOVE DESTINATION MARKER")
		mDestinationMarker?.remove()
		mDestinationMarker = null
	}

	private fun removeIntermediateStopMarkers() {
		mIntermediateStopMarkers?.forEach {
			Logger.v(TAG, " REMOVE INTERMEDIATE STOP MARKERS")
			it.remove()
		}
		mIntermediateStopMarkers = null
	}

	private fun removeBusMarker() {
		Logger.v(TAG, " REMOVE BUS MARKER")
		mBusMarker?.remove()
		mBusMarker = null
	}

	/**
	 * NODE and SELECTED_NODE markers are not kept, so this class loses its reference to them after
	 * they are created.
	 */
	private fun storeMarker(marker: Marker, type: MarkerType) {
		when(type) {
			MarkerType.DEPARTURE -> storeDepartureMarker(marker)
			MarkerType.ARRIVAL -> storeDestinationMarker(marker)
			MarkerType.PICKUP -> storePickupMarker(marker)
			MarkerType.DROPOFF -> storeDropoffMarker(marker)
			MarkerType.INTERMEDIATE_STOP -> storeIntermediateStop(marker)
			MarkerType.BUS -> storeBusMarker(marker)
			else -> Unit
		}
	}

	/**
	 * The remove step takes off any marker that is still stored before the new reference
	 * overwrites it.
	 */
	private fun storeDepartureMarker(marker: Marker) {
		removeDepartureMarkerFromMap()
		mDepartureMarker = marker
	}

	private fun storeDestinationMarker(marker: Marker) {
		removeDestinationMarkerFromMap()
		mDestinationMarker = marker
	}

	private fun storePickupMarker(marker: Marker) {
		removePickupMarkerFromMap()
		mPickupMarker = marker
	}

	private fun storeDropoffMarker(marker: Marker) {
		removeDropoffMarkerFromMap()
		mDropoffMarker = marker
	}

	/**
	 * The list is created on first use and then only appended to; removeIntermediateStopMarkers is
	 * the only place that empties it.
	 */
	private fun storeIntermediateStop(marker: Marker) {
		if(mIntermediateStopMarkers.isNullOrEmpty()) {
			mIntermediateStopMarkers = arrayListOf()
		}
		mIntermediateStopMarkers?.add(marker)
	}

	private fun storeBusMarker(marker: Marker) {
		mBusMarker = marker
	}

	private fun storeRidePolyline(polyline: Polyline?) {
		removePolyline()
		Logger.v(TAG, "STORE RIDE POLYLINE")
		mPolyline = polyline
	}

	private fun storeDepartureWalkPolyline(polyline: Polyline) {
		removeDepartureWalkPolyline()
		mDepartureWalkPolyline = polyline
	}

	private fun storeDestinationWalkPolyline(polyline: Polyline) {
		removeDestinationWalkPolyline()
		mDestinationWalkPolyline = polyline
	}

	private fun storeGeolocationWalkPolyline(polyline: Polyline) {
		removeGeolocationWalkPolyline()
		mGeolocationWalkPolyline = polyline
	}

	private fun storeWalkPolyline(polyline: Polyline, directionType: DirectionType) {
		when(directionType) {
			DirectionType.WALK_DEPARTURE -> storeDepartureWalkPolyline(polyline)
			DirectionType.WALK_FROM_GEOLOCATION -> storeGeolocationWalkPolyline(polyline)
			DirectionType.WALK_ARRIVAL -> storeDestinationWalkPolyline(polyline)
		}
	}

	/** check if the new pickup position is the same as the old one */
	private fun isSamePickupPosition(pickupPosition: LatLng): Boolean {
		val oldPickupPosition = mPickupMarker?.let { LatLng(it.position.latitude, it.position.longitude) }
		return oldPickupPosition == pickupPosition
	}

	/** check if the new dropoff position is the same as the old one */
	private fun isSameDropoffPosition(dropoffPosition: LatLng): Boolean {
		val oldDropoffPosition = mDropoffMarker?.let { LatLng(it.position.latitude, it.position.longitude) }
		return oldDropoffPosition == dropoffPosition
	}

	/**
	 * Every part must match: the pickup and dropoff markers must exist at exactly these positions,
	 * and the stops must pass isSameIntermediateStops.
	 */
	private fun isSameNodeItinerary(
		pickup: LatLng,
		dropoff: LatLng,
		intermediateStops: ArrayList<PNode>?
	): Boolean {
		val oldPickupPosition = mPickupMarker?.let { LatLng(it.position.latitude, it.position.longitude) }
		val oldDropoffPosition = mDropoffMarker?.let { LatLng(it.position.latitude, it.position.longitude) }

		return oldPickupPosition == pickup
			&& oldDropoffPosition == dropoff
			&& isSameIntermediateStops(intermediateStops)
	}

	/** check if the new intermediate stops match the stored stop markers */
	private fun isSameIntermediateStops(intermediateStops: ArrayList<PNode>?): Boolean {
		if(intermediateStops == null) {
			return true
		}

		val oldIntermediateStopPositions = mIntermediateStopMarkers ?: return false
		intermediateStops.forEach {
			oldIntermediateStopPositions.forEach { oldStop ->
				val oldStopLatLnd = LatLng(it.position.latitude, it.position.longitude)
				val markerLatLnd = LatLng(oldStop.position.latitude, oldStop.position.longitude)
				if(oldStopLatLnd != markerLatLnd)
					return false
			}
		}
		return true
	}

	private fun isSamePosition(oldLocation: LatLng?, newLocation: LatLng): Boolean {
		return oldLocation == newLocation
	}


	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? = inflater.inflate(R.layout.fragment_map, container, false)

	/**
	 * If the layout has no SupportMapFragment under map_frame, getMapAsync is never called and the
	 * map stays null.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val mapFragment = childFragmentManager.findFragmentById(R.id.map_frame) as SupportMapFragment?
		mapFragment?.getMapAsync(this)
	}

	/**
	 * The map is assigned before the listener is notified, so any MapActions call made from
	 * onMapReady finds it set.
	 */
	override fun onMapReady(googleMap: GoogleMap) {
		mMap = googleMap
		resetZoom()
		mapListener?.onMapReady()
	}



	/**
	 * These fields are static, so each newInstance call overwrites the focus area and listener for
	 * every MapFragment instance.
	 */
	companion object {
		fun newInstance(focusArea: LatLng, listener: MapStateListenerDelegate? = null): MapFragment {
			mapFocusArea = focusArea
			mapListener = listener
			return MapFragment()
		}

		/**
		 * Must be set through newInstance before onMapReady or clearZoom runs, or reading it
		 * throws UninitializedPropertyAccessException.
		 */
		private lateinit var mapFocusArea: LatLng
		private var mapListener: MapStateListenerDelegate? = null
	}
}
