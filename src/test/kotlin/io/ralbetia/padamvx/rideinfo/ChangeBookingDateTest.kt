/*
 * Runs the change-date flow of an upcoming ride from start to finish. The test opens the sooner of
 * two bookings and uses its menu to reach the date search. It picks the booking's own day, then a
 * later day. It then books the first proposition offered. Both the backend's stored pickup and the
 * reopened ride screen must show the new day. tapDay is the shared step that opens the calendar
 * card and taps a day.
 */
package io.ralbetia.padamvx.rideinfo

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.rideinfo.upcomingride.UpcomingRideActivity
import io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking.ChangeBookingDatePropositionsActivity
import io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking.ChangeBookingDateSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The upcoming ride's menu changes the booking's date, through its propositions, back to the ride. */
@RunWith(RobolectricTestRunner::class)
class ChangeBookingDateTest {

    /** Opens the date card and taps the day [daysAhead] days from today in its calendar. */
    private fun tapDay(daysAhead: Int) {
        (AppRun.find<View>(R.id.tv_change_date_title).parent.parent as View).performClick()
        val calendar = AppRun.find<RecyclerView>(R.id.calendarView)
        // Measures and lays out the calendar at 1400 pixels wide and up to 4000 high, so its day
        // cells exist as views before they are searched.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        calendar.layout(0, 0, 1400, calendar.measuredHeight)
        // Only the day of the month is matched against the cell's text. For example, on the 29th
        // of a 30-day month, daysAhead 3 gives "2".
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, daysAhead) }.get(Calendar.DAY_OF_MONTH).toString()
        RideRun.views(calendar).first { it.id == R.id.tv_calendar_day && (it as TextView).text == day }.performClick()
        AppRun.runUntil(300)
    }

    @Test
    fun theSameDayIsNotSearchedANewDayIsBookedAndTheRideShowsAgain() {
        RideRun.signedInMainPage()
        RideRun.book(2, 9, 102, 104)
        val booking = RideRun.book(1, 10)
        RideRun.openMyRides()
        // The booking one day ahead sorts before the one two days ahead, so this opens the booking
        // kept in booking.
        val ride = RideRun.openEntry(R.id.recycler_bookings) as UpcomingRideActivity
        RideRun.menu(ride, R.id.action_upcoming_ride_date)
        assertTrue(AppRun.follow(3000) is ChangeBookingDateSearchActivity)
        println("Change date: " + AppRun.texts())
        val search = AppRun.find<View>(R.id.btn_change_booking_validate)
        tapDay(1)
        // One day ahead is the booking's current day, so picking it leaves search disabled. Three
        // days ahead enables it.
        assertFalse(search.isEnabled)
        tapDay(3)
        assertTrue(search.isEnabled)
        search.performClick()
        assertTrue(AppRun.follow(3000) is ChangeBookingDatePropositionsActivity)
        println("Propositions: " + AppRun.texts())
        // the proposition's pickup, at the booking's time (kept through the screens' parcel)
        assertTrue(java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(booking.pickupTime) in AppRun.texts())
        val list = AppRun.find<RecyclerView>(R.id.recycler_horizontal_items)
        AppRun.runUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_ride_proposition_book).performClick()
        val changed = AppRun.follow(3000)
        println("After change: ${changed.javaClass.simpleName} " + AppRun.texts())
        // Reads the pickup from the backend's record and compares days of the year, so the
        // proposition's hour does not matter.
        val pickup = RideRun.stored(booking).prop.pickupMs
        val day = Calendar.getInstance().apply { timeInMillis = pickup }.get(Calendar.DAY_OF_YEAR)
        assertEquals(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 3) }.get(Calendar.DAY_OF_YEAR), day)
        // The screen followed after booking must be the upcoming ride again, now holding the same
        // new pickup. The cast fails if it is any other screen.
        assertEquals(pickup, (changed as UpcomingRideActivity).mBooking.pickupTime.time)
    }
}
