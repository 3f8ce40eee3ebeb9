/*
 * Shows a finished ride on a static Google map and lets the user either rate it or see the ratings
 * already given. onViewCreated reads the booking from the arguments and loads the server feedback
 * flags. It then attaches the MapView and chooses between the rating form and the recap. The map
 * arrives asynchronously, so initMap runs once from initView and again from onMapReady, and only
 * draws once mMap is set. The rating form reports through RideToRateDelegate, which toggles the
 * send button, and a finished send swaps the form for the recap.
 */
package io.ralbetia.padamvx.rideinfo.pastride

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.textfield.TextInputEditText
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.padamvx.utils.map.MapTools
import io.ralbetia.padamvx.utils.map.MarkerType
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import java.util.LinkedHashMap

public class PastRideDetailFragment : NewInstanceFragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener, RideToRateDelegate {

    companion object {
        private const val EXTRA_BOOKING_DETAILS = "extra-booking-details"
        private const val EXTRA_MAP = "extra-map"
    }

    private lateinit var mapView: MapView

    /**
     * Both flags come from server parameters in initParam and are passed to isRated to decide
     * whether the booking counts as already rated.
     */
    var isDriverRatingEnabled = false
    var isRideRatingEnabled = false

    /**
     * Stays null until onMapReady, so an initMap call made before then draws nothing.
     */
    private var mMap: GoogleMap? = null
    private var mBooking: PBooking? = null
    private var mapFragment: SupportMapFragment? = null
    private var mLoading: AlertDialog? = null

    private lateinit var ratePastRideView: RatePastRideView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_past_ride_detail, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Expects a serializable HashMap under "extra-hashmap" holding the booking under
        // EXTRA_BOOKING_DETAILS; a missing bundle or wrong type throws on these casts.
        val args =
            (arguments?.getSerializable("extra-hashmap") as HashMap<String, Any>)
        mBooking = args[EXTRA_BOOKING_DETAILS] as PBooking
        // Must run before initView, because initRateView reads the two flags it sets.
        initParam()
        initView(mBooking!!)
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        // A MapView has to receive each host lifecycle event, so these overrides forward start,
        // resume, pause, stop and destroy.
        mapView.onResume()
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onRatingBarsAreFilled() {
        // Called by the rating view once its bars are filled, passing false; the empty case below
        // passes true.
        requireView().findViewById<PUIButtonPrimary>(R.id.btn_send).setIsDisableButClickable(false)
    }

    override fun onRatingsBarsAreEmpty() {
        requireView().findViewById<PUIButtonPrimary>(R.id.btn_send).setIsDisableButClickable(true)
    }



    private fun initParam() {
        isRideRatingEnabled =
            ParametersManager.serverParameters.feedback.rateRide.isEnable
        isDriverRatingEnabled =
            ParametersManager.serverParameters.feedback.rateDriver.isEnable
    }

    private fun initView(booking: PBooking) {
        initMapView()
        initMap(booking)
        initRateView(booking)
    }

    override fun onMapReady(map: GoogleMap) {
        mMap = map
        mBooking?.let { initMap(it) }
    }

    private fun initRateView(booking: PBooking) {
        // If the booking already counts as rated, only the recap is shown; otherwise the form is
        // shown and the send button is wired.
        if (booking.isRated(isDriverRatingEnabled, isRideRatingEnabled)) initRecapInfo(booking)
        else {
            initRatePastRide()
            manageOnClickSendButton(booking)
        }
    }

    private fun initMapView(){
        mapView = requireView().findViewById(R.id.map_frame_activity)

        // Passing null means no saved map state is restored.
        mapView.onCreate(null)
        mapView.getMapAsync(this)
    }

    private fun initMap(booking: PBooking) {
        mMap?.let { map ->
            map.setOnMarkerClickListener(this)
            // With gestures off and onMarkerClick consuming taps, the map is display only.
            map.uiSettings.isAllGesturesEnabled = false
            if (mBooking != null)
                booking?.departurePosition?.let { depPoint ->
                    val departureLatLng = LatLng(depPoint.latitude, depPoint.longitude)
                    booking.destinationPosition.let { destPoint ->
                        val destinationLatLng =
                            LatLng(destPoint.latitude, destPoint.longitude)
                        val pickupPosition = booking.pickupNode.position.let {
                            LatLng(it.latitude, it.longitude)
                        }
                        val dropOffPosition = booking.dropoffNode.position.let {
                            LatLng(it.latitude, it.longitude)
                        }

                        // Fit the camera to the departure and destination positions
                        mapView.getMapAsync { map.moveCamera(MapTools.getBounds(departureLatLng, destinationLatLng).let {
                                // The camera frames departure and destination with 100 pixels of
                                // padding, while the markers and line below use the pickup and
                                // dropoff nodes, which can lie elsewhere.
                                return@let CameraUpdateFactory.newLatLngBounds(it, 100)
                            })}

                        // Add markers
                        map.addMarker(
                            MapTools.createMarkerOptions(MarkerType.PICKUP,booking.pickupNode.name, pickupPosition)
                        )
                        map.addMarker(
                            MapTools.createMarkerOptions(MarkerType.DROPOFF, booking.dropoffNode.name, dropOffPosition)
                        )

                        // Draw the Polyline between the pickup and dropoff positions
                        val list = ArrayList<LatLng>()
                        list.add(pickupPosition)
                        list.add(dropOffPosition)
                        // Only the two node positions go in, so the line is a single straight
                        // segment, not the driven route.
                        val rectOptions = MapTools.drawPolyline(list)
                        rectOptions.width(5f)
                        // Turning geodesic off draws the segment straight on the flat map rather
                        // than along the Earth's curve.
                        rectOptions.geodesic(false)
                        map.addPolyline(rectOptions)
                    }
                }
            map.mapType = GoogleMap.MAP_TYPE_NORMAL
        }
    }

    private fun initRecapInfo(booking: PBooking) {
        // Insertion order keeps the ride row before the driver row. For example, if only the
        // driver was rated, the map holds a single driver entry.
        val map = LinkedHashMap<String, Int>()
        var comment: String? = null

        // The comment stays null unless the feedback has one, and null is what RateRecapView
        // receives.
        if (booking.hasComment()) comment = booking.userFeedback!!.comment
        if (booking.isRideRated())
            map[getString(R.string.LABEL_RIDE)] = booking.userFeedback!!.serviceRating
        if (booking.isDriverRated())
            map[getString(R.string.LABEL_DRIVER)] = booking.userFeedback!!.driverRating

        // The recap view is built only while the fragment is attached to a context.
        context?.let { RateRecapView(it, requireView().findViewById<ConstraintLayout>(R.id.rate_recap), map, comment) }
        showRecapBlock()
    }

    private fun initRatePastRide() {
        // The lateinit field is assigned only when a context exists; sendRate reads it later.
        context?.let { ratePastRideView = RatePastRideView(it, this, requireView().findViewById<ConstraintLayout>(R.id.block_rating)) }
        showRateBlock()
    }

    private fun manageOnClickSendButton(booking: PBooking) {
        requireView().findViewById<PUIButtonPrimary>(R.id.btn_send).text = getString(R.string.ACTION_SEND)
        requireView().findViewById<PUIButtonPrimary>(R.id.btn_send).setOnClickListener {
            sendRate(booking)
        }
    }

    private fun sendRate(booking: PBooking) {
        // Either rating may be null, and only non-null ratings overwrite the booking's stored
        // values.
        val rideRate = ratePastRideView.rideRating
        val driverRate = ratePastRideView.driverRating
        // Rate data
        rideRate?.let { booking.userFeedback!!.serviceRating =  it.toInt()}
        driverRate?.let { booking.userFeedback!!.driverRating =  it.toInt()}
        // The feedback on the local booking is updated before the request, so the recap built in
        // the callback shows these values. The comment field is read here and again for the
        // request.
        booking.userFeedback!!.comment = requireView().findViewById<TextInputEditText>(R.id.edt_comment).text.toString()
        // The callback ignores its arguments. It rebuilds the recap only if the view still exists,
        // and it marks the last unrated ride done in either case.
        ratePastRideView.sendRate(booking.id, rideRate, driverRate,  requireView().findViewById<TextInputEditText>(R.id.edt_comment).text.toString(), { _, _ ->
            if (view != null) initRecapInfo(booking)
            // Mechanic for the last unrated ride
            Ralbetia.loginService.setLastUnratedRideDone(booking)
        })
    }

    fun showRateBlock() {
        // Exactly one of the two blocks is visible at a time; showRecapBlock is the mirror image.
        requireView().findViewById<ConstraintLayout>(R.id.block_rate_ride).show()
        requireView().findViewById<ConstraintLayout>(R.id.block_rate_recap).remove()
    }

    fun showRecapBlock() {
        requireView().findViewById<ConstraintLayout>(R.id.block_rate_ride).remove()
        requireView().findViewById<ConstraintLayout>(R.id.block_rate_recap).show()
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // Returning true consumes the tap, which suppresses the default info window and camera
        // move.
        return true
    }

}
