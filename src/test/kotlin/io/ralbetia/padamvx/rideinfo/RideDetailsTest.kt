/*
 * Opens ride details from the past and cancelled tabs of my rides and acts on them as a user
 * would. The tests rate a dropped-off ride, try to send without ratings, give a cancellation
 * reason, and view a driver cancellation. Each test makes one booking through RideRun and edits
 * its backend record to move it to the right tab. It then checks both the screen and that record.
 * One test changes the server's shared parameters and restores them in a finally block.
 */
package io.ralbetia.padamvx.rideinfo

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.payride.invoice.views.BookinPaymentInvoiceActivity
import io.ralbetia.padamvx.rideinfo.rides.RideDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** A past ride's details (rate it, its invoice) and a cancelled ride's (explain why). */
@RunWith(RobolectricTestRunner::class)
class RideDetailsTest {

    /**
     * Waits until the rating list has rows, then takes each row's RatingBar in display order. Only
     * rows that are currently children of the list are seen.
     */
    private fun ratingBars(): List<RatingBar> {
        val list = AppRun.find<RecyclerView>(R.id.recycler_rating_bars)
        AppRun.runUntil { list.childCount > 0 }
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<RatingBar>(R.id.rating_bar) }
    }

    private fun openPastRide(): RideDetailsActivity {
        RideRun.openMyRides()
        RideRun.tab(1)
        return RideRun.openEntry(R.id.recycler_past_bookings) as RideDetailsActivity
    }

    @Test
    fun ratedPastRideShowsItsRecapThenItsInvoice() {
        RideRun.signedInMainPage()
        val booking = RideRun.book(1, 10)
        RideRun.stored(booking).passengerOverride = "DROPPED_OFF"
        openPastRide()
        println("Past ride: " + AppRun.texts())
        val bars = ratingBars()
        // There are two bars: the first is stored as the driver rating and the second as the
        // service rating, as the checks below show.
        assertEquals(2, bars.size)
        bars[0].rating = 4f
        bars[1].rating = 5f
        AppRun.find<EditText>(R.id.edt_comment).setText("Kind driver")
        AppRun.find<View>(R.id.btn_send).performClick()
        // Waits for both the backend save and the recap block, so no check below runs early.
        AppRun.runUntil { RideRun.stored(booking).serviceRating != null && AppRun.find<View>(R.id.block_rate_recap).visibility == View.VISIBLE }
        println("Recap: " + AppRun.texts(AppRun.find(R.id.block_rate_recap)))
        RideRun.stored(booking).let { assertEquals(4, it.driverRating); assertEquals(5, it.serviceRating); assertEquals("Kind driver", it.feedbackComment) }
        assertTrue(AppRun.texts(AppRun.find(R.id.block_rate_recap)).contains("Kind driver"))

        AppRun.find<View>(R.id.btn_payment_infos).performClick()
        val invoice = AppRun.follow(3000)
        println("Invoice: " + AppRun.texts())
        assertTrue(invoice is BookinPaymentInvoiceActivity)
    }

    @Test
    fun sendingWithoutRatingsIsRefusedAndTheBarsFollowTheServerParameters() {
        val rateDriver = AppRun.server.data.getJSONObject("parameters").getJSONObject("feedback").getJSONObject("rate_driver")
        rateDriver.put("enabled", false) // the server is shared by the tests of this process: set back below
        // The try ensures rate_driver is enabled again even when an assertion fails, so later
        // tests see the usual parameters.
        try {
            RideRun.signedInMainPage()
            val booking = RideRun.book(1, 10)
            RideRun.stored(booking).passengerOverride = "DROPPED_OFF"
            openPastRide()
            // With the driver rating turned off, only the service bar remains.
            assertEquals(1, ratingBars().size)
            AppRun.find<View>(R.id.btn_send).performClick()
            AppRun.runUntil(1000)
            // Sending with no rating set is refused with a toast, and nothing reaches the backend
            // record.
            assertEquals(AppRun.app.getString(R.string.FLOW_HELPER_MISSING_RATE), ShadowToast.getTextOfLatestToast())
            assertNull(RideRun.stored(booking).serviceRating)
        } finally { rateDriver.put("enabled", true) }
    }

    @Test
    fun cancelledRideIsExplainedWithAReason() {
        RideRun.signedInMainPage()
        val booking = RideRun.book(1, 10)
        RideRun.stored(booking).status = "CANCELED_BY_USER"
        RideRun.openMyRides()
        RideRun.tab(2)
        RideRun.openEntry(R.id.recycler_cancelled_bookings)
        println("Cancelled ride: " + AppRun.texts())
        val spinner = AppRun.find<Spinner>(R.id.spinner_cancelation_reasons)
        spinner.setSelection(1); AppRun.runUntil(300)
        // The reason's text is read from the spinner's adapter, so the check does not depend on a
        // fixed list of reasons.
        val reason = spinner.adapter.getItem(1).toString()
        AppRun.find<View>(R.id.btn_send).performClick()
        // Waits until the reason is stored and the reason block is visible.
        AppRun.runUntil { RideRun.stored(booking).cancellationReason != null && AppRun.find<View>(R.id.block_cancellation_reason).visibility == View.VISIBLE }
        println("Explained: " + AppRun.texts())
        assertEquals(reason, RideRun.stored(booking).cancellationReason)
        assertTrue(reason in AppRun.texts(AppRun.find<ViewGroup>(R.id.block_cancellation_reason)))
    }

    @Test
    fun rideCancelledByTheDriverShowsTheNoShowInsteadOfTheForm() {
        RideRun.signedInMainPage()
        // A driver cancellation shows the no-show label and hides the reason form.
        RideRun.stored(RideRun.book(1, 10)).status = "CANCELED_BY_DRIVER"
        RideRun.openMyRides()
        RideRun.tab(2)
        RideRun.openEntry(R.id.recycler_cancelled_bookings)
        assertTrue(AppRun.app.getString(R.string.LABEL_NO_SHOW) in AppRun.texts())
        assertEquals(View.GONE, AppRun.find<View>(R.id.block_cancellation_form).visibility)
    }
}
