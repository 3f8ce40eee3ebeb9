/*
 * Binds one past-booking row: a booking summary, a small map with a pickup-to-dropoff line, and
 * either the given ratings or a rate button. The MapView loads asynchronously from the
 * constructor, so initMap is reached from both bindView and onMapReady and draws only once both
 * the map and a booking are set. Because holders are recycled, every bind clears the map and
 * re-shows whichever rating view it keeps, undoing removals from an earlier booking. Row, map and
 * rate-button taps all go to the listener's onClickDetails.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonArrow
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.rideinfo.pastride.RateViewThumbnail
import io.ralbetia.padamvx.utils.map.MapTools
import io.ralbetia.padamvx.utils.map.MarkerType
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class PastRidesVH(private val container: View, private val listener: BookingDetailsDelegate) :
    RecyclerView.ViewHolder(container), OnMapReadyCallback {

    /**
     * Copied from the server parameters on each bind, before initRateInfo uses them to decide
     * whether the booking counts as rated.
     */
    var isRideRatingEnabled = false
    var isDriverRatingEnabled = false
    /**
     * Holds this row's own map view. Its lifecycle starts once in init, not on each bind.
     */
    private var mapView: MapView
    private lateinit var mMap: GoogleMap
    private lateinit var mBooking: PBooking

    init {
        mapView = container.findViewById(R.id.map_frame)
        // A MapView needs onCreate forwarded before it can load. There is no saved state for a
        // list row, hence the null.
        mapView.onCreate(null)
        // The map arrives later in onMapReady, possibly before or after the first bindView.
        mapView.getMapAsync(this)
    }

    fun bindView(booking: PBooking) {
        // Stored first so that a map becoming ready after this bind can still draw this booking.
        this.mBooking = booking
        // Must run before initRateInfo, which reads the two flags set here.
        initParam()
        initBookingInfo(booking)
        initMap(booking)
        initRateInfo(booking)
        manageOnClickBooking(booking)
    }

    fun initParam() {
        this.isRideRatingEnabled = ParametersManager.serverParameters.feedback.rateRide.isEnable
        this.isDriverRatingEnabled = ParametersManager.serverParameters.feedback.rateDriver.isEnable
    }

    override fun onMapReady(map: GoogleMap) {
        mMap = map
        // If no booking has been bound yet, drawing waits for the next bindView.
        if (::mBooking.isInitialized) initMap(mBooking)
    }

    //========================================================================================================
    // INIT MAP
    //========================================================================================================
    // Runs from both bindView and onMapReady; only draws once the map and the booking are both available
    private fun initMap(booking: PBooking) {
        if (::mMap.isInitialized && ::mBooking.isInitialized) {
            // A recycled holder reuses the same map, so the previous booking's markers and line
            // are wiped before drawing.
            mMap.clear()

            //define locations
            val startPlaceCoordinate = LatLng(booking.departurePosition.latitude, booking.departurePosition.longitude)
            val endPlaceCoordinate = LatLng(booking.destinationPosition.latitude, booking.destinationPosition.longitude)
            val pickupCoord = LatLng(booking.pickupNode.position.latitude, booking.pickupNode.position.longitude)
            val dropoffCoord = LatLng(booking.dropoffNode.position.latitude, booking.dropoffNode.position.longitude)
            // Only two points, so the line is a straight segment from pickup to dropoff, not the
            // driven route.
            val pathPoints: MutableList<LatLng> = ArrayList()
            pathPoints.add(pickupCoord)
            pathPoints.add(dropoffCoord)

            //initMap
            mMap.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    MapTools.getBounds(startPlaceCoordinate, endPlaceCoordinate),
                    100))
            mMap.addMarker(
                MapTools.createMarkerOptions(
                    MarkerType.PICKUP,
                    booking.pickupNode.name,
                    pickupCoord))
            mMap.addMarker(
                MapTools.createMarkerOptions(
                    MarkerType.DROPOFF,
                    booking.dropoffNode.name,
                    dropoffCoord))
            val polylineOptions = MapTools.drawPolyline(pathPoints)
            polylineOptions.width(5f)
            polylineOptions.geodesic(false)
            mMap.addPolyline(polylineOptions)
            mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            // Replaced on each draw, so a tap on the map opens the currently bound booking.
            mMap.setOnMapClickListener { listener.onClickDetails(booking) }
        }
    }

    //========================================================================================================
    // INIT BOOKING INFO
    //========================================================================================================
    private fun initBookingInfo(booking: PBooking) {
        BookingThumbnailView(container.context, container.findViewById<LinearLayout>(R.id.block_booking_info) as ViewGroup, booking)
    }

    //========================================================================================================
    // INIT RATE INFO
    //========================================================================================================
    private fun initRateInfo(booking: PBooking) {
        // Rated bookings show their ratings and drop the button. Unrated ones drop the rating
        // block and show the button.
        if (booking.isRated(isDriverRatingEnabled,isRideRatingEnabled)) {
            container.findViewById<PUIButtonArrow>(R.id.btn_rating_show).remove()
            initRateStars(booking)
        } else {
            container.findViewById<View>(R.id.block_rate).remove()
            initRateButton(booking)
        }
    }

    //========================================================================================================
    // INIT RATE BUTTON
    //========================================================================================================
    private fun initRateButton(booking: PBooking) {
        // Shown again explicitly because an earlier booking bound to this recycled holder may have
        // removed it.
        container.findViewById<PUIButtonArrow>(R.id.btn_rating_show).show()
        container.findViewById<PUIButtonArrow>(R.id.btn_rating_show)
            .setText(container.context.getString(R.string.ACTION_RATE_IT))
        // The button opens the details page through the listener rather than a separate rating
        // screen.
        manageOnClickRateButton(booking)
    }

    //========================================================================================================
    // INIT RATE STARS
    //========================================================================================================
    private fun initRateStars(booking: PBooking) {
        // Re-shown for the same reason as the rate button, since an unrated booking hides it.
        container.findViewById<View>(R.id.block_rate).show()
        // Insertion order is kept, so the ride rating is listed before the driver rating when both
        // exist.
        val ratings = linkedMapOf<String, Int>()
        if (booking.isRideRated()) {
            // Assumes userFeedback is non-null whenever isRideRated is true; otherwise this
            // throws.
            ratings[container.context.getString(R.string.LABEL_RIDE)] = booking.userFeedback!!.serviceRating
        }
        if (booking.isDriverRated()) {
            // Same assumption as the ride rating, here for the driver rating.
            ratings[container.context.getString(R.string.LABEL_DRIVER)] = booking.userFeedback!!.driverRating
        }
        RateViewThumbnail(container.context, container.findViewById<View>(R.id.block_rate) as ViewGroup, ratings)
    }

    private fun manageOnClickBooking(booking: PBooking) {
        container.setOnClickListener {
            // Set again on every bind so the row tap always reports the current booking.
            listener.onClickDetails(booking)
        }
    }

    private fun manageOnClickRateButton(booking: PBooking) {
        container.findViewById<PUIButtonArrow>(R.id.btn_rating_show).setOnClickListener {
            listener.onClickDetails(booking)
        }
    }

}
