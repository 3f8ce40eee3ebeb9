/*
 * Checks how my rides sorts bookings into its upcoming, past and cancelled tabs by reading each
 * tab's list texts. A booking moves between tabs only through its backend record. A passenger
 * override of DROPPED_OFF sends it to past, and a status of CANCELED_BY_USER sends it to
 * cancelled. The multidate case reaches the screen through a navigation jump that carries a map
 * from dates to whether each was booked.
 */
package io.ralbetia.padamvx.rideinfo

import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.jumpTo
import io.ralbetia.padamvx.navigation.nodes.DeepNodes
import io.ralbetia.utils.DateFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** My rides, the main page's second menu entry. */
@RunWith(RobolectricTestRunner::class)
class MyRidesTest {

    @Test
    fun bookingsGoUnderTheirTabsSoonestFirst() {
        RideRun.signedInMainPage()
        RideRun.book(2, 9, 102, 104, 2)
        RideRun.book(1, 10, 101, 103)
        RideRun.stored(RideRun.book(3, 11, 105, 106)).passengerOverride = "DROPPED_OFF"
        RideRun.stored(RideRun.book(4, 11, 107, 101)).status = "CANCELED_BY_USER"
        RideRun.openMyRides()

        val upcoming = RideRun.listTexts(R.id.recycler_bookings)
        println("Upcoming: $upcoming")
        // indexOf gives -1 for a missing text, so this range check also fails when either stop is
        // absent. Stop 101 comes from the sooner booking, so it must come first.
        assertTrue(upcoming.indexOf("Gare de Valmont") in 0 until upcoming.indexOf("Hôtel de Ville"))
        assertFalse("Lycée Jean Moulin" in upcoming || "Stade Municipal" in upcoming)
        RideRun.tab(1)
        val past = RideRun.listTexts(R.id.recycler_past_bookings)
        println("Past: $past")
        // Past rows carry a rating prompt and cancelled rows an explanation prompt, each checked
        // here by its text.
        assertTrue(past.containsAll(listOf("Lycée Jean Moulin", "Marché Couvert", "Rate it")) && "Hôtel de Ville" !in past)
        RideRun.tab(2)
        val cancelled = RideRun.listTexts(R.id.recycler_cancelled_bookings)
        println("Cancelled: $cancelled")
        assertTrue(cancelled.containsAll(listOf("Stade Municipal", "Explain why")) && "Lycée Jean Moulin" !in cancelled)
    }

    @Test
    fun noBookingShowsTheEmptyTexts() {
        RideRun.signedInMainPage()
        RideRun.openMyRides()
        assertTrue(AppRun.app.getString(R.string.TEXT_NO_UPCOMING_RIDES) in AppRun.texts())
        RideRun.tab(2)
        assertTrue(AppRun.app.getString(R.string.TEXT_NO_CANCELLED_RIDES) in AppRun.texts())
        // rides booked and cancelled meanwhile show when their tabs come back
        RideRun.book(1, 10)
        RideRun.stored(RideRun.book(2, 11)).status = "CANCELED_BY_USER"
        // Selecting a tab again reloads its list, so bookings made while another tab showed now
        // appear.
        RideRun.tab(0)
        assertTrue(RideRun.listTexts(R.id.recycler_bookings).isNotEmpty())
        RideRun.tab(2)
        assertTrue(RideRun.listTexts(R.id.recycler_cancelled_bookings).isNotEmpty())
    }

    /** The multidate screen jumps here with each date's outcome: the banner lists the dates that failed. */
    @Test
    fun failedMultidateDatesShowInTheBanner() {
        RideRun.signedInMainPage()
        // 86_400_000 ms is one day, so the booked date is tomorrow and the failed one is the day
        // after.
        val booked = Date(System.currentTimeMillis() + 86_400_000L)
        val failed = Date(System.currentTimeMillis() + 2 * 86_400_000L)
        // Dates mapped to false are the ones that failed, and only those must appear in the
        // banner.
        AppRun.current!!.jumpTo(DeepNodes.myRides, hashMapOf("extra-multidate-bookings" to hashMapOf(booked to true, failed to false)), false)
        AppRun.runUntil(2000)
        val banner = AppRun.find<android.view.View>(R.id.banner_alert_unbooked_dates)
        val text = AppRun.texts(banner).joinToString("\n")
        println("Banner: $text")
        assertEquals(android.view.View.VISIBLE, banner.visibility)
        assertTrue(DateFormatter.formatDateWithDayOfWeek(failed) in text && DateFormatter.formatDateWithDayOfWeek(booked) !in text)

        // With every date booked, the banner is hidden.
        AppRun.current!!.jumpTo(DeepNodes.myRides, hashMapOf("extra-multidate-bookings" to hashMapOf(booked to true)), false)
        AppRun.runUntil(2000)
        assertEquals(android.view.View.GONE, AppRun.find<android.view.View>(R.id.banner_alert_unbooked_dates).visibility)
    }
}
