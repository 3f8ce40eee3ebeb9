package io.ralbetia.padamvx.bookingsearch

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SignedUp
import io.ralbetia.padamvx.bookingsearch.mapsearch.MapSearchFragment
import io.ralbetia.padamvx.bookingsearch.seats.SeatActivity
import io.ralbetia.padamvx.payment.payride.PayRideActivity
import io.ralbetia.padamvx.utils.map.MapFragment
import io.ralbetia.services.PBookingSearchService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J10, J11, J13: the map search of the main page, the address search and the seats, as a signed-in user reaches them. */
@RunWith(RobolectricTestRunner::class)
class MapSearchTest {

    /** The SDK's search lives as long as the process, which runs many tests: each starts from an empty one. */
    @Before
    fun emptySearch() = Ralbetia.bookingSearchService.cleanData()

    private fun click(main: Activity, id: Int) = main.findViewById<View>(id).performClick()

    /** Opens the address search from [field], types [input] and picks the row showing [choice]. */
    private fun address(main: Activity, field: Int, input: String, choice: String) {
        click(main, field)
        val search = AppRun.follow()
        search.findViewById<EditText>(R.id.editext_autocomplete).setText(input)
        AppRun.runUntil(5000) { choice in AppRun.texts(search.findViewById(R.id.recycler_suggestions)) }
        SignedUp.row(search.findViewById(R.id.recycler_suggestions), choice).performClick()
        AppRun.runUntil { search.isFinishing }
        AppRun.current = main
    }

    private fun map(main: Activity): GoogleMap = (main as FragmentActivity).supportFragmentManager.fragments
        .first { it is MapSearchFragment }.childFragmentManager.fragments.first { it is MapFragment }.let { (it as MapFragment).map!! }

    /** Taps the stop [name] on the map, the camera over the west of Valmont where it shows alone. */
    private fun tapStop(main: Activity, name: String) {
        val map = map(main)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(45.7625, 4.8225), 14f))
        map.performMarkerClick(map.markers.first { it.snippet == name })
        AppRun.runUntil(500)
    }

    @Test
    fun addressesFoundThenARideBookedGoesToPayment() {
        SignedUp.signUp()
        val main = AppRun.launch()
        address(main, R.id.tv_search_to, "Marché", "Marché Couvert")
        address(main, R.id.tv_search_from, "rue du Lycée", "7 rue du Lycée, Valmont, France")
        println("Search: " + AppRun.texts())
        assertEquals(PBookingSearchService.State.PARAMETERS_SET, Ralbetia.bookingSearchService.state)
        click(main, R.id.btn_search)
        AppRun.runUntil { main.findViewById<View>(R.id.btn_ride_proposition_book) != null }
        println("Propositions: " + AppRun.texts())
        assertTrue("Marché Couvert" in AppRun.texts() && "Lycée Jean Moulin" in AppRun.texts())
        click(main, R.id.btn_ride_proposition_book)
        assertTrue(AppRun.follow() is PayRideActivity)
    }

    @Test
    fun stopsChosenOnTheMapOnARegularLineOfferTheLinesInformation() {
        SignedUp.signUp()
        val main = AppRun.launch()
        tapStop(main, "Lycée Jean Moulin")
        println("Stop: " + AppRun.texts())
        click(main, R.id.btn_set_pickup)
        tapStop(main, "Stade Municipal")
        click(main, R.id.btn_set_dropoff)
        click(main, R.id.btn_search)
        AppRun.runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(io.ralbetia.R.id.btn_positive)?.isShown == true }
        val dialog = ShadowDialog.getLatestDialog()
        println("Error: " + AppRun.texts(dialog.window!!.decorView))
        assertTrue("This trip is served by the regular line 2." in AppRun.texts(dialog.window!!.decorView))
        val lines = Uri.parse("https://valmont-transport.test/lines")
        shadowOf(AppRun.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, lines),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        dialog.findViewById<View>(io.ralbetia.R.id.btn_positive).performClick()
        assertEquals(lines, shadowOf(AppRun.app).nextStartedActivity.data)
    }

    @Test
    fun seatsStopAtTheTerritoryMaximum() {
        SignedUp.signUp()
        val main = AppRun.launch()
        address(main, R.id.tv_search_to, "Marché", "Marché Couvert")
        click(main, R.id.tv_seats)
        val seats = AppRun.follow() as SeatActivity
        val plus = seats.findViewById<View>(R.id.btn_plus)
        repeat(5) { if (plus.isEnabled) plus.performClick() }
        println("Seats: " + AppRun.texts())
        assertFalse(plus.isEnabled) // valmont: 4 seats at most
        click(seats, R.id.button_validate)
        AppRun.current = main
        AppRun.runUntil(500)
        assertEquals(4, Ralbetia.bookingSearchService.search.requestedStandardSeats)
        assertTrue("4 passengers" in AppRun.texts())
    }
}
