/*
 * Opens the date picker from the main page search of a newly signed-up user, sets a day and a
 * time, and checks what reaches the booking search service and what the picker shows again. The
 * picker is its own activity, so after it validates and finishes, each test sets AppRun.current
 * back to the main page. Expected times are built for tomorrow in the system zone, the same way
 * the comparisons read them.
 */
package io.ralbetia.padamvx.bookingsearch

import android.view.View
import android.widget.NumberPicker
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SignedUp
import io.ralbetia.padamvx.bookingsearch.SearchRun.address
import io.ralbetia.padamvx.bookingsearch.SearchRun.click
import io.ralbetia.padamvx.bookingsearch.SearchRun.day
import io.ralbetia.services.RequestType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import java.util.Date

/** The date and time of the search, chosen from the map search of a signed-in Valmont user. */
@RunWith(RobolectricTestRunner::class)
class DateTimeTest {

    /**
     * The booking search is shared by the whole process, so each test starts from an empty one.
     */
    @Before
    fun emptySearch() = Ralbetia.bookingSearchService.cleanData()

    private val tomorrow = LocalDate.now().plusDays(1)

    /**
     * Turns tomorrow at time into a Date, for example tomorrow at 15:30, for equality with
     * requestedDates and comparison with pickup and drop-off times.
     */
    private fun at(time: LocalTime): Date = DateTimeUtils.toDate(tomorrow.atTime(time).atZone(ZoneId.systemDefault()).toInstant())

    /** The main page with a search from the Lycée to the market, then the date picker opened from it. */
    private fun openPicker(): Pair<android.app.Activity, android.app.Activity> {
        SignedUp.signUp()
        val main = AppRun.launch()
        address(main, R.id.tv_search_to, "Marché", "Marché Couvert")
        address(main, R.id.tv_search_from, "rue du Lycée", "7 rue du Lycée, Valmont, France")
        click(main, R.id.tv_calendar)
        return main to AppRun.follow()
    }

    /** Sets the pickers: restriction (0 leave at, 1 arrive by), hour on the 12-hour clock, minutes, AM (0) or PM (1). */
    private fun time(picker: android.app.Activity, restriction: Int, hour: Int, minutes: Int, pm: Int) {
        // For example, hour 3, minutes 30 and index 1 on the AM/PM picker give the 15:30 that the
        // first test expects.
        picker.findViewById<NumberPicker>(R.id.nb_picker_time_restriction).value = restriction
        picker.findViewById<NumberPicker>(R.id.nb_picker_hours).value = hour
        picker.findViewById<NumberPicker>(R.id.nb_picker_minutes).value = minutes
        picker.findViewById<NumberPicker>(R.id.nb_picker_AM_PM).value = pm
    }

    @Test
    fun aDayAndAnAfternoonTimeBecomeTheSearchAndComeBackInThePicker() {
        val (main, picker) = openPicker()
        println("Picker: " + AppRun.texts())
        assertFalse(picker.findViewById<View>(R.id.block_multidate).isShown) // Valmont books one date at a time
        assertTrue(day(picker, LocalDate.now().plusDays(15))?.isEnabled != true) // 14 days ahead at most
        day(picker, tomorrow)!!.performClick()
        time(picker, 0, 3, 30, 1)
        click(picker, R.id.btn_validate)
        AppRun.current = main
        AppRun.runUntil(500)
        println("Search: " + AppRun.texts())
        assertEquals(listOf(at(LocalTime.of(15, 30))), Ralbetia.bookingSearchService.search.requestedDates)
        click(main, R.id.btn_search)
        // The proposition's book button appears only once results are shown, so it marks the
        // search as answered.
        AppRun.runUntil { main.findViewById<View>(R.id.btn_ride_proposition_book) != null }
        val pickups = Ralbetia.bookingSearchService.search.responses.single().propositions.map { it.pickupDateTime }
        // For a leave-at search, every pickup is at or after the chosen time.
        assertTrue(pickups.isNotEmpty() && pickups.all { it >= at(LocalTime.of(15, 30)) })

        click(main, R.id.tv_calendar) // the afternoon hour shows as 3 PM on the 12-hour picker
        val again = AppRun.follow()
        // The stored 15:30 comes back as hour 3 with AM/PM index 1.
        assertEquals(3 to 1, again.findViewById<NumberPicker>(R.id.nb_picker_hours).value to again.findViewById<NumberPicker>(R.id.nb_picker_AM_PM).value)
    }

    @Test
    fun arriveByGivesRidesArrivingBeforeAndAsapSearchesTheNextService() {
        val (main, picker) = openPicker()
        day(picker, tomorrow)!!.performClick()
        time(picker, 1, 9, 0, 0)
        click(picker, R.id.btn_validate) // arrive by 9:00 AM
        AppRun.current = main
        click(main, R.id.btn_search)
        AppRun.runUntil { Ralbetia.bookingSearchService.search.responses.isNotEmpty() }
        val dropoffs = Ralbetia.bookingSearchService.search.responses.single().propositions.map { it.dropoffDateTime }
        println("Arrive by 9:00: $dropoffs " + Ralbetia.bookingSearchService.search.responses.single().message)
        // For an arrive-by search, every drop-off is at or before 9:00.
        assertTrue(dropoffs.isNotEmpty() && dropoffs.all { it <= at(LocalTime.of(9, 0)) })

        click(main, R.id.tv_calendar)
        // Tapping ASAP on the reopened picker turns the search into a next-service request, shown
        // as "As soon as possible".
        click(AppRun.follow(), R.id.btn_asap)
        AppRun.current = main
        AppRun.runUntil(500)
        assertEquals(RequestType.NEXT_SERVICE, Ralbetia.bookingSearchService.search.requestType)
        assertTrue("As soon as possible" in AppRun.texts())
    }
}
