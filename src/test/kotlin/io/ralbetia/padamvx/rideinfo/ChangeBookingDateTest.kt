package io.ralbetia.padamvx.rideinfo

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.DayOwner
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.rideinfo.upcomingride.UpcomingRideActivity
import io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking.ChangeBookingDatePropositionsActivity
import io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking.ChangeBookingDateSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import java.util.Calendar

/** J19: the upcoming ride's menu changes the booking's date, through its propositions, back to the ride. */
@RunWith(RobolectricTestRunner::class)
class ChangeBookingDateTest {

    private fun openDateChange(): ChangeBookingDateSearchActivity {
        RideRun.openMyRides()
        val ride = RideRun.openEntry(R.id.recycler_bookings) as UpcomingRideActivity
        RideRun.menu(ride, R.id.action_upcoming_ride_date)
        return AppRun.follow(3000) as ChangeBookingDateSearchActivity
    }

    private fun searchOn(screen: ChangeBookingDateSearchActivity, daysAhead: Long) {
        screen.onDaySelected(CalendarDay(LocalDate.now().plusDays(daysAhead), DayOwner.THIS_MONTH)) // a tap on the calendar
        AppRun.find<View>(R.id.btn_change_booking_validate).performClick()
    }

    @Test
    fun aNewDayIsBookedAndTheRideShowsAgain() {
        RideRun.signedInMainPage()
        val booking = RideRun.book(1, 10)
        val search = openDateChange()
        println("Change date: " + AppRun.texts())
        searchOn(search, 3)
        val propositions = AppRun.follow(3000)
        println("Propositions: " + AppRun.texts())
        assertTrue(propositions is ChangeBookingDatePropositionsActivity)
        val list = AppRun.find<RecyclerView>(R.id.recycler_horizontal_items)
        AppRun.runUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_ride_proposition_book).performClick()
        val ride = AppRun.follow(3000)
        println("After change: ${ride.javaClass.simpleName} " + AppRun.texts())
        assertTrue(ride is UpcomingRideActivity)
        val day = Calendar.getInstance().apply { timeInMillis = RideRun.stored(booking).prop.pickupMs }.get(Calendar.DAY_OF_YEAR)
        assertEquals(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 3) }.get(Calendar.DAY_OF_YEAR), day)
        assertEquals(RideRun.stored(booking).prop.pickupMs, (ride as UpcomingRideActivity).mBooking.pickupTime.time)
    }

    @Test
    fun aDayBeyondTheBookingWindowIsRefused() {
        RideRun.signedInMainPage()
        val booking = RideRun.book(1, 10)
        val before = RideRun.stored(booking).prop.pickupMs
        val search = openDateChange()
        searchOn(search, 20)
        AppRun.runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(io.ralbetia.R.id.tv_error_message) != null }
        val error = AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        println("Error: $error")
        assertTrue(error.any { "14 days" in it })
        assertEquals(search, AppRun.current)
        assertEquals(before, RideRun.stored(booking).prop.pickupMs)
    }
}
