/*
 * Opens one upcoming ride and checks three limits in turn on the same screen. These are the length
 * of the driver comment, a seat change down to zero, and cancelling once the passenger is on
 * board. Each dialog is dismissed before the next step, so the latest dialog is always the one
 * being checked.
 */
package io.ralbetia.padamvx.rideinfo

import android.view.View
import android.widget.EditText
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.rideinfo.upcomingride.UpcomingRideActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What may still be changed on an upcoming ride. */
@RunWith(RobolectricTestRunner::class)
class UpcomingRideRulesTest {

    @Test
    fun aCommentStopsAt100CharactersNoSeatIsNotSentAndAStartedRideCannotBeCancelled() {
        RideRun.signedInMainPage()
        val booking = RideRun.book(1, 10)
        RideRun.openMyRides()
        val screen = RideRun.openEntry(R.id.recycler_bookings) as UpcomingRideActivity

        AppRun.find<View>(R.id.btn_booking_comment).performClick()
        val field = screen.commentBookingDialog!!.view.findViewById<EditText>(R.id.edt_comment)
        // 120 characters are typed and 100 kept, because the field caps its length.
        field.setText("x".repeat(120))
        assertEquals(100, field.text.length)
        screen.commentBookingDialog!!.dismiss()

        // no seat left at all is not sent
        RideRun.menu(screen, R.id.action_upcoming_ride_seats)
        val seats = screen.changeBookingSeatDialog!!.window!!.decorView
        // One standard seat minus one leaves none. Confirming then keeps the dialog open, and the
        // backend still holds 1 seat.
        seats.findViewById<View>(R.id.view_standard_seats).findViewById<View>(R.id.btn_minus).performClick()
        seats.findViewById<View>(R.id.btn_confirm).performClick()
        AppRun.runUntil(1000)
        assertTrue(screen.changeBookingSeatDialog!!.isShowing)
        assertEquals(1, RideRun.stored(booking).seats)
        screen.changeBookingSeatDialog!!.dismiss()

        // ONBOARD in the backend record makes the cancel fail with an error mentioning the start,
        // and the status stays INITIAL.
        RideRun.stored(booking).passengerOverride = "ONBOARD"
        RideRun.menu(screen, R.id.action_upcoming_ride_cancel)
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.btn_positive).performClick()
        // The error view comes from the SDK's resources, hence io.ralbetia.R rather than the app's
        // R.
        AppRun.runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(io.ralbetia.R.id.tv_error_message) != null }
        val error = AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        println("Error: $error")
        assertTrue(error.any { "started" in it })
        assertEquals("INITIAL", RideRun.stored(booking).status)
    }
}
