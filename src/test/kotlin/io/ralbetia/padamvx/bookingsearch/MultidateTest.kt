/*
 * Books several dates in one search as a Bourg-Neuf user. The picker's multidate switch allows
 * more than one day, and the search answers each date separately. A list page shows one row per
 * date, with removal, booking and a return to the map for more rides. Dates count from today, so
 * rows and booked rides are matched by the formatted date.
 */
package io.ralbetia.padamvx.bookingsearch

import android.app.Activity
import android.view.View
import android.widget.NumberPicker
import android.widget.Switch
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SignedUp
import io.ralbetia.padamvx.bookingsearch.SearchRun.address
import io.ralbetia.padamvx.bookingsearch.SearchRun.click
import io.ralbetia.padamvx.bookingsearch.SearchRun.day
import io.ralbetia.padamvx.bookingsearch.multidate.MultidatePropositionsActivity
import io.ralbetia.utils.DateFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate

/** A Bourg-Neuf user (free rides, 7 days ahead) searches and books several dates at once. */
@RunWith(RobolectricTestRunner::class)
class MultidateTest {

    @Before
    fun emptySearch() = Ralbetia.bookingSearchService.cleanData()

    private val today = LocalDate.now()

    /** From the Granges to the church, the dates [days] from today picked at [hour]:[minutes] PM, leaving (0) or arriving (1). */
    private fun search(days: List<Long>, restriction: Int, hour: Int, minutes: Int): Activity {
        val main = SearchRun.inBourgNeuf()
        address(main, R.id.tv_search_to, "Église", "Église de Bourg-Neuf")
        address(main, R.id.tv_search_from, "Granges", "Les Granges")
        click(main, R.id.tv_calendar)
        val picker = AppRun.follow()
        picker.findViewById<Switch>(R.id.switch_multidate).performClick()
        assertFalse(picker.findViewById<View>(R.id.btn_validate).isEnabled) // no date yet
        assertTrue(day(picker, today.plusDays(8))?.isEnabled != true) // 7 days ahead at most
        days.forEach { day(picker, today.plusDays(it))!!.performClick() }
        // The AM/PM picker is always set to 1, so every time is PM; for example, hour 11 and
        // minutes 59 give 23:59.
        listOf(R.id.nb_picker_time_restriction to restriction, R.id.nb_picker_hours to hour, R.id.nb_picker_minutes to minutes, R.id.nb_picker_AM_PM to 1)
            .forEach { (id, value) -> picker.findViewById<NumberPicker>(id).value = value }
        click(picker, R.id.btn_validate)
        // The picker finishes on validate, so current goes back to the main page before its search
        // button is clicked.
        AppRun.current = main
        AppRun.runUntil(500)
        println("Search: " + AppRun.texts())
        click(main, R.id.btn_search)
        return main
    }

    /**
     * Formats the requested date that falls the given number of days after today, as the rows show
     * it. It throws if that date was not requested.
     */
    private fun dateText(days: Long) = DateFormatter.formatDateWithDayOfWeek(Ralbetia.bookingSearchService.search.requestedDates
        .first { org.threeten.bp.DateTimeUtils.toLocalDate(java.sql.Date(it.time)) == today.plusDays(days) })

    @Test
    fun datesBookedTogetherThenMyRidesTellTheDateThatFailed() {
        val main = search(listOf(1, 2, 7), 1, 11, 59) // arrive by 11:59 PM: the 7th day is past the limit by then
        val list = AppRun.follow() as MultidatePropositionsActivity
        val (day1, day2, day7) = listOf(1L, 2L, 7L).map { dateText(it) }
        val rows = list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView_multidate_proposition)
        println("Propositions: " + AppRun.texts())
        assertTrue(AppRun.texts(SignedUp.row(rows, day7)).contains("No ride for this date"))
        val first = Ralbetia.bookingSearchService.search.responses.first { DateFormatter.formatDateWithDayOfWeek(it.date) == day1 }.propositions.first()
        // The expected label is the first proposition's drop-off minus pickup in whole minutes,
        // formatted with the app's minutes string; for example, 14:05 to 14:23 gives 18.
        val travel = String.format(list.getString(R.string.LABEL_MINUTES), (first.dropoffDateTime.time - first.pickupDateTime.time) / 60_000)
        assertTrue(travel in AppRun.texts(SignedUp.row(rows, day1)))
        // Only the two dates with rides count toward the book button, and removing the second
        // leaves one.
        assertTrue("Book 2 trips" in AppRun.texts())
        SignedUp.row(rows, day2).findViewById<View>(R.id.imageView_remove_multidate_proposition).performClick()
        assertTrue("Book 1 trips" in AppRun.texts())

        click(list, R.id.btn_multidate_book)
        AppRun.runUntil { list.isFinishing }
        AppRun.current = main
        AppRun.runUntil(1000)
        println("My rides: " + AppRun.texts())
        assertTrue("Some bookings failed\n- $day7" in AppRun.texts())
        // Reads the backend's own records: bookings of the last account made, mapped to pickup
        // dates. Only day 1 is booked, because day 2 was removed and day 7 failed.
        val booked = AppRun.server.booking.bookings.values.filter { it.account === AppRun.server.accounts.last() }
            .map { DateFormatter.formatDateWithDayOfWeek(java.util.Date(it.prop.pickupMs)) }
        assertEquals(listOf(day1), booked)
    }

    @Test
    fun datesWithNoRideAtAllTellTheBackendsMessage() {
        search(listOf(1, 2), 0, 11, 30) // leave at 11:30 PM: the buses stop at 7 PM
        // Waits for a showing dialog with an OK text, which is the error raised when no date has
        // any ride.
        AppRun.runUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && "OK" in AppRun.texts(it.window!!.decorView) } == true }
        val texts = AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        println("Error: $texts")
        assertTrue("No ride is available for this request." in texts)
        // A short follow checks that no list page starts.
        assertFalse(AppRun.follow(1000) is MultidatePropositionsActivity)
    }

    @Test
    fun moreRidesOfADateShowItsRidesOnTheMap() {
        val main = search(listOf(1, 2), 0, 3, 0) // leave at 3:00 PM
        val list = AppRun.follow() as MultidatePropositionsActivity
        val rows = list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView_multidate_proposition)
        SignedUp.row(rows, dateText(2)).findViewById<View>(R.id.btn_show_more_propositions).performClick()
        // Showing more rides closes the list and hands that date to the map search, whose selected
        // response is read below.
        assertTrue(list.isFinishing)
        AppRun.current = main
        AppRun.runUntil { main.findViewById<View>(R.id.btn_ride_proposition_book) != null }
        println("More rides: " + AppRun.texts())
        assertEquals(dateText(2), DateFormatter.formatDateWithDayOfWeek(Ralbetia.bookingSearchService.getSelectedSearchResponse().date))
    }
}
