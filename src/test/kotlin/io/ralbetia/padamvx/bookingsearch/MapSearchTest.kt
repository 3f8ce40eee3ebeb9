/*
 * Drives the signed-in main page under Robolectric. SignedUp creates the user, AppRun launches the
 * main activity, and SearchRun's helpers click fields, type into the address search and tap map
 * stops. AppRun.runUntil waits for results that arrive asynchronously. Assertions read both the
 * visible texts and the SDK's booking search service, because the screens write their state and
 * requested seats there. The @Before hook empties that shared service, so parameters and seat
 * counts left by one test never reach the next. After a screen opened with follow is done, the
 * tests set AppRun.current back to the main activity before reading the main page again.
 */
package io.ralbetia.padamvx.bookingsearch

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SignedUp
import io.ralbetia.padamvx.bookingsearch.SearchRun.address
import io.ralbetia.padamvx.bookingsearch.SearchRun.click
import io.ralbetia.padamvx.bookingsearch.SearchRun.tapStop
import io.ralbetia.padamvx.bookingsearch.seats.SeatActivity
import io.ralbetia.padamvx.payment.payride.PayRideActivity
import io.ralbetia.padamvx.rideinfo.RideRun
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

/** The map search of the main page, the address search and the seats, as a signed-in user reaches them. */
@RunWith(RobolectricTestRunner::class)
class MapSearchTest {

    /** The SDK's search lives as long as the process, which runs many tests: each starts from an empty one. */
    @Before
    fun emptySearch() = Ralbetia.bookingSearchService.cleanData()

    @Test
    fun addressesFoundThenARideBookedGoesToPayment() {
        // The account is created before the launch, so the main page starts with a signed-in user.
        SignedUp.signUp()
        val main = AppRun.launch()
        // The destination is filled first: address opens the search from that field, types the
        // query, waits for the row, picks it and makes main current again.
        address(main, R.id.tv_search_to, "Marché", "Marché Couvert")
        click(main, R.id.tv_search_from)
        // The origin field opens the address search a second time. follow hands back that new
        // activity, and the test keeps it so it can type there directly.
        val search = AppRun.follow()
        search.findViewById<EditText>(R.id.editext_autocomplete).setText("hé") // accented, under three letters: the history alone
        // The destination picked just before must reach the suggestions within 3000 ms. Otherwise
        // runUntil returns false and the assertion fails.
        assertTrue(AppRun.runUntil(3000) { "Marché Couvert" in AppRun.texts(search.findViewById(R.id.recycler_suggestions)) })
        // pick is given the search that is already open, so it does not call follow again.
        SearchRun.pick("rue du Lycée", "7 rue du Lycée, Valmont, France", search)
        AppRun.current = main
        println("Search: " + AppRun.texts())
        // With both ends chosen, the shared service must already be in PARAMETERS_SET before the
        // search button is pressed.
        assertEquals(PBookingSearchService.State.PARAMETERS_SET, Ralbetia.bookingSearchService.state)
        click(main, R.id.btn_search)
        // The book button exists only once the propositions have loaded. No timeout is passed, so
        // runUntil uses its default.
        AppRun.runUntil { main.findViewById<View>(R.id.btn_ride_proposition_book) != null }
        println("Propositions: " + AppRun.texts())
        assertTrue("Marché Couvert" in AppRun.texts() && "Lycée Jean Moulin" in AppRun.texts())
        val tags = main.findViewById<RecyclerView>(R.id.list_tags) // date, price, seats: each at its own width
        // Measuring at exactly 1000 wide and at most 400 high, then laying out, gives the
        // RecyclerView a size so it creates its rows. A child count of 3 means all three tags fit.
        tags.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST))
        tags.layout(0, 0, 1000, tags.measuredHeight)
        assertEquals(3, tags.childCount)
        click(main, R.id.btn_ride_proposition_book)
        // Booking a proposition must open the payment screen.
        assertTrue(AppRun.follow() is PayRideActivity)
    }

    @Test
    fun theLastTripsShowInTheHistory() {
        SignedUp.signUp()
        // Two rides are booked before the launch, so the home page has past trips to list.
        RideRun.book(2, 10, 101, 103)
        RideRun.book(2, 15, 105, 106)
        val main = AppRun.launch()
        // The history loads asynchronously. The test waits for one stop name, then requires all
        // four.
        AppRun.runUntil(3000) { "Marché Couvert" in AppRun.texts() }
        println("Home: " + AppRun.texts())
        assertTrue(AppRun.texts().containsAll(listOf("Gare de Valmont", "Hôpital Nord", "Lycée Jean Moulin", "Marché Couvert")))
        click(main, R.id.btn_set_history_ride) // the latest trip searched again
        // Reusing a past trip sets both ends at once and reaches the same service state as a
        // manual search.
        assertEquals(PBookingSearchService.State.PARAMETERS_SET, Ralbetia.bookingSearchService.state)
    }

    @Test
    fun stopsChosenOnTheMapOnARegularLineOfferTheLinesInformation() {
        SignedUp.signUp()
        val main = AppRun.launch()
        // The first stop, another stop, then the first stop again are tapped in that order. The
        // first one must be the selection when pickup is set.
        tapStop(main, "Lycée Jean Moulin")
        tapStop(main, "Stade Municipal") // a stop selected before stays on the map
        tapStop(main, "Lycée Jean Moulin")
        println("Stop: " + AppRun.texts())
        // The pickup button takes the current selection as the origin. The next tap followed by
        // the dropoff button sets the destination.
        click(main, R.id.btn_set_pickup)
        tapStop(main, "Stade Municipal")
        click(main, R.id.btn_set_dropoff)
        click(main, R.id.btn_search)
        // The search is refused with a dialog. The button id comes from the library module's R,
        // not the app's, because the dialog's layout is looked up there.
        AppRun.runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(io.ralbetia.R.id.btn_positive)?.isShown == true }
        val dialog = ShadowDialog.getLatestDialog()
        println("Error: " + AppRun.texts(dialog.window!!.decorView))
        // The refusal must name the regular line that serves both stops.
        assertTrue("This trip is served by the regular line 2." in AppRun.texts(dialog.window!!.decorView))
        val lines = Uri.parse("https://valmont-transport.test/lines")
        // An activity is registered for the view intent of the lines page, so the app's request to
        // open it has something to resolve to.
        shadowOf(AppRun.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, lines),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        dialog.findViewById<View>(io.ralbetia.R.id.btn_positive).performClick()
        // The activity started by the positive button must carry the lines page as its data.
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
        // Five presses are attempted, but the guard skips any press once plus is disabled. This
        // lets the count stop at the maximum without the loop forcing extra clicks.
        repeat(5) { if (plus.isEnabled) plus.performClick() }
        println("Seats: " + AppRun.texts())
        assertFalse(plus.isEnabled) // valmont: 4 seats at most
        // Validating closes the seat screen. Main becomes current again, and 500 ms lets its seat
        // label refresh before the texts are read.
        click(seats, R.id.button_validate)
        AppRun.current = main
        AppRun.runUntil(500)
        // The count is stored in the SDK's search, and the main page words it as passengers.
        assertEquals(4, Ralbetia.bookingSearchService.search.requestedStandardSeats)
        assertTrue("4 passengers" in AppRun.texts())
    }

    @Test
    fun wheelchairSeatsStopAtTheirMaximumAndNoSeatIsNotConfirmed() {
        SignedUp.signUp()
        val main = AppRun.launch()
        address(main, R.id.tv_search_to, "Marché", "Marché Couvert")
        click(main, R.id.tv_seats)
        val seats = AppRun.follow() as SeatActivity
        val access = seats.findViewById<View>(R.id.block_access_seat)
        // Two presses are attempted; the second is skipped once plus turns off after one
        // wheelchair seat.
        repeat(2) { access.findViewById<View>(R.id.btn_plus).let { if (it.isEnabled) it.performClick() } }
        assertFalse(access.findViewById<View>(R.id.btn_plus).isEnabled) // valmont: 1 wheelchair seat at most
        // One minus on the standard block and one on the wheelchair block bring both counts to
        // zero. Nothing is left to validate.
        seats.findViewById<View>(R.id.block_standard_seat).findViewById<View>(R.id.btn_minus).performClick()
        access.findViewById<View>(R.id.btn_minus).performClick()
        assertFalse(seats.findViewById<View>(R.id.button_validate).isEnabled) // no seat at all
        // Adding the wheelchair seat back makes validation possible again. The search then holds 0
        // standard seats and 1 wheelchair seat.
        access.findViewById<View>(R.id.btn_plus).performClick()
        click(seats, R.id.button_validate)
        val search = Ralbetia.bookingSearchService.search
        assertEquals(0 to 1, search.requestedStandardSeats to search.requestedAccessSeats)
    }
}
