/*
 * Shows one upcoming booking in a list row: a booking summary block plus an embedded map with
 * pickup and dropoff markers joined by a line. The map is requested asynchronously when the holder
 * is built, so `bindView` can run before or after `onMapReady`. Both paths call `initMap`, and the
 * map is drawn only once a map and a booking both exist. Clicks on the row or on the map send the
 * current booking to the delegate.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.map.MapTools
import io.ralbetia.padamvx.utils.map.MarkerType
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView

/**
 *====================================================
 *             "UpcomingBookingVH" class
 *====================================================
 */
class UpcomingBookingVH (private val container: View,private val listener : BookingDetailsDelegate)
    : RecyclerView.ViewHolder(container),OnMapReadyCallback{

    // Map
    private var mMap: GoogleMap? = null
    private var mapView: MapView = container.findViewById(R.id.map_frame)
    private lateinit var mBooking: PBooking

    /**
     *    Initialize the map
     */
    init {
        // The MapView gets `onCreate` before `getMapAsync`, with a null bundle, so no saved map
        // state is restored.
        mapView.onCreate(null)
        mapView.getMapAsync(this)
    }

    fun bindView(booking : PBooking){
        // The booking is stored before drawing so that an `onMapReady` arriving later can draw it.
        this.mBooking = booking
        initBookingInfo(booking)
        initMap(booking)
        manageOnClickBooking(booking)
    }

    override fun onMapReady(map: GoogleMap) {
        mMap = map
        // If the map becomes ready before any bind, nothing is drawn here; the later `bindView`
        // draws it.
        if (::mBooking.isInitialized) initMap(mBooking)
    }

    /**
     *    Draw map trip
     */
    private fun initMap(booking: PBooking) {
        mMap?.let { map ->
            if (::mBooking.isInitialized) {
                // Holders are recycled, so clearing removes the previous booking's markers and
                // line before the new ones are added.
                map.clear()
                val departure:LatLng = LatLng(booking.departurePosition.latitude , booking.departurePosition.longitude )
                val destination: LatLng = LatLng(booking.destinationPosition.latitude , booking.destinationPosition.longitude )
                val pickupPosition: LatLng = LatLng(booking.pickupNode.position.latitude, booking.pickupNode.position.longitude)
                val dropoffPosition: LatLng = LatLng(booking.dropoffNode.position.latitude, booking.dropoffNode.position.longitude)
                // The line has only two points, pickup then dropoff, so it is a straight segment
                // and not a road route.
                val polyLine: MutableList<LatLng> = ArrayList()

                polyLine.add(pickupPosition)
                polyLine.add(dropoffPosition)

                // The camera frames departure and destination, not the pickup and dropoff nodes,
                // with 100 px padding.
                val bounds = MapTools.getBounds(departure, destination)
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
                map.addMarker(MapTools.createMarkerOptions(MarkerType.PICKUP,booking.pickupNode.name, pickupPosition))
                map.addMarker(MapTools.createMarkerOptions(MarkerType.DROPOFF, booking.dropoffNode.name, dropoffPosition))

                map.addPolyline( MapTools.drawPolyline(polyLine).apply { width(5f); geodesic(false) })
                map.mapType = GoogleMap.MAP_TYPE_NORMAL
                // Replaced on every draw, so a map click always reports the booking drawn last.
                map.setOnMapClickListener {
                    listener.onClickDetails(booking)
                }

            }
        }
    }

    /**
     *     Initialize booking info
     */
    private fun initBookingInfo(booking : PBooking) {

        val context = container.context

        val blockRideShare = container.findViewById<ConstraintLayout>(R.id.block_booking_info)

       // Built from the context, the `block_booking_info` layout and the booking; the created
       // object is not kept here.
       BookingThumbnailView (
           context ,
           blockRideShare ,
           booking
       )

    }

    private  fun manageOnClickBooking(booking: PBooking){
        // Set again on each bind, so the row click reports the booking currently bound.
        container.setOnClickListener {
            listener.onClickDetails(booking)
        }
    }
}
