/*
 * Opens the soonest upcoming ride from my rides and exercises its actions. These are the
 * intermediate stops, a driver comment, a seat change, a call to the driver and the invoice.
 * Another test moves the booking's pickup to twenty minutes away to see the countdown. A third
 * cancels with the last reason to check that its comment is sent. The checks read both the screen
 * and the backend record returned by RideRun.stored.
 */
package io.ralbetia.padamvx.rideinfo

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.payride.invoice.views.BookinPaymentInvoiceActivity
import io.ralbetia.padamvx.rideinfo.upcomingride.UpcomingRideActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Prop

/** The upcoming ride, opened from my rides. */
@RunWith(RobolectricTestRunner::class)
class UpcomingRideTest {

    /**
     * Returns the decor view of the latest dialog shown, whichever screen opened it.
     */
    private fun dialogView(): View = ShadowDialog.getLatestDialog().window!!.decorView

    private fun openFirstUpcoming(): UpcomingRideActivity {
        RideRun.openMyRides()
        val screen = RideRun.openEntry(R.id.recycler_bookings) as UpcomingRideActivity
        println("Upcoming ride: " + AppRun.texts())
        return screen
    }

    @Test
    fun upcomingRideTakesACommentSeatsAndACallToTheDriver() {
        RideRun.signedInMainPage()
        val booking = RideRun.book(1, 10)
        val screen = openFirstUpcoming()
        // These are the departure and destination of the default booking, from stop 101 to stop
        // 103.
        assertTrue(AppRun.texts().containsAll(listOf("Gare de Valmont", "Hôpital Nord")))

        // the stops on the way, from the live information's trip map
        AppRun.find<View>(R.id.btn_intermediate_stops_title).performClick()
        // Row 0 of the intermediate stops is the departure.
        assertTrue("Gare de Valmont" in AppRun.texts(RideRun.row(AppRun.find(R.id.recyclerView_intermediate_stops), 0)))

        // comment for the driver: the typed text is kept, not the backend's answer
        AppRun.find<View>(R.id.btn_booking_comment).performClick()
        screen.commentBookingDialog!!.view.findViewById<EditText>(R.id.edt_comment).setText("Blue coat, by the bench")
        screen.commentBookingDialog!!.view.findViewById<View>(R.id.btn_confirm).performClick()
        // Waits until the backend holds the comment and the dialog has closed.
        AppRun.runUntil { RideRun.stored(booking).comment != null && !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("Blue coat, by the bench", RideRun.stored(booking).comment)
        assertEquals("Blue coat, by the bench", screen.mBooking.comment)

        // two standard seats and a wheelchair one, whose row shows since access is on in this territory
        RideRun.menu(screen, R.id.action_upcoming_ride_seats)
        val seats = screen.changeBookingSeatDialog!!.window!!.decorView
        // Standard seats go from 1 to 2.
        seats.findViewById<View>(R.id.view_standard_seats).findViewById<View>(R.id.btn_plus).performClick()
        // Row 0 of the seat list gets one seat, which is stored as access 1. The seats count then
        // includes all 3: two standard and one wheelchair.
        RideRun.row(seats.findViewById(R.id.recycler_seats), 0).findViewById<View>(R.id.btn_plus).performClick()
        seats.findViewById<View>(R.id.btn_confirm).performClick()
        AppRun.runUntil { RideRun.stored(booking).seats == 3 }
        assertEquals(3 to 1, RideRun.stored(booking).let { it.seats to it.access })

        // call the driver: the number from the bus profile goes to the dialer
        AppRun.runUntil { AppRun.find<View>(R.id.btn_call_driver).visibility == View.VISIBLE }
        AppRun.find<View>(R.id.btn_call_driver).performClick()
        // Confirms the call dialog.
        dialogView().findViewById<View>(R.id.btn_positive).performClick()
        // The next started activity's intent must carry a tel: number.
        val dial = shadowOf(AppRun.app).nextStartedActivity
        println("Dial: $dial ${dial?.data}")
        assertEquals("tel", dial.data?.scheme)

        // the payment history: this booking's invoice
        AppRun.find<View>(R.id.btn_payment_info).performClick()
        assertTrue(AppRun.follow(3000) is BookinPaymentInvoiceActivity)
    }

    /** Under an hour away, the live information counts the minutes down. */
    @Test
    fun aRideWithinTheHourCountsTheMinutesDown() {
        RideRun.signedInMainPage()
        val stored = RideRun.stored(RideRun.book(1, 10))
        // Sets the pickup to twenty minutes from now.
        val soon = System.currentTimeMillis() + 20 * 60_000L
        // Rebuilds the prop with every field kept except the pickup, which becomes soon. The
        // drop-off becomes ten minutes after that, since 600_000 ms is ten minutes.
        stored.prop = stored.prop.run { Prop(id, searchId, territory, rideId, dep, dest, soon, soon + 600_000L, unitPrice, seats) }
        openFirstUpcoming()
        // Either 19 or 20 min is accepted, because time passes before the screen renders and the
        // minutes may round down.
        assertTrue(AppRun.texts().any { it == "19 min" || it == "20 min" })
    }

    @Test
    fun cancelWithTheLastReasonSendsItsComment() {
        RideRun.signedInMainPage()
        val booking = RideRun.book(1, 10)
        val screen = openFirstUpcoming()
        RideRun.menu(screen, R.id.action_upcoming_ride_cancel)
        dialogView().findViewById<View>(R.id.btn_positive).performClick()
        // Waits for the reasons dialog, which follows the confirmation.
        AppRun.runUntil { ShadowDialog.getLatestDialog().let { it is AlertDialog && it.findViewById<Spinner>(R.id.spinner_cancelation_reasons) != null } }
        val reasonsDialog = ShadowDialog.getLatestDialog() as AlertDialog
        val spinner = reasonsDialog.findViewById<Spinner>(R.id.spinner_cancelation_reasons)!!
        val last = spinner.adapter.count - 1
        // Selecting the last reason, then the first, then the last again checks that the comment
        // field is added only once, not on every selection.
        spinner.setSelection(last); AppRun.runUntil(300)
        spinner.setSelection(0); AppRun.runUntil(300)
        spinner.setSelection(last); AppRun.runUntil(300)
        val block = reasonsDialog.findViewById<android.view.ViewGroup>(R.id.block_comment)!!
        println("Comment block children: ${block.childCount}")
        assertEquals(1, block.childCount)
        // The comment typed for the last reason is stored as the feedback comment.
        block.findViewById<EditText>(R.id.edt_comment).setText("The bus was too late for my train")
        reasonsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A successful cancel finishes the screen.
        AppRun.runUntil { RideRun.stored(booking).cancellationReason != null && screen.isFinishing }
        val stored = RideRun.stored(booking)
        assertEquals("CANCELED_BY_USER", stored.status)
        assertEquals(spinner.adapter.getItem(last), stored.cancellationReason)
        assertEquals("The bus was too late for my train", stored.feedbackComment)
        assertTrue(screen.isFinishing)
    }
}
