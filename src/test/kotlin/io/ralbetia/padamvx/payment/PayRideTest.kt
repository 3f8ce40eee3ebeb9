/*
 * Tests the payment screen as the booking brick opens it for a proposition found through the SDK.
 * Each test signs up a new customer with PayFlow and checks the outcome both on screen and in the
 * stub server's bookings. The first test covers a bank card refused and then paid. The second
 * covers an unknown promo code, a promo code lowering the credit price, and credits too low to
 * book. The third covers reductions with a promo code paid on board, then that ride's invoice once
 * it is in the past. The last covers free bookings. Server flags and the territory are put back at
 * the end of a test, because later tests rely on them.
 */
package io.ralbetia.padamvx.payment

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SignedUp
import io.ralbetia.padamvx.bookingvalidation.FreeRideActivity
import io.ralbetia.padamvx.payment.PayFlow.dialogTexts
import io.ralbetia.padamvx.payment.PayFlow.pay
import io.ralbetia.padamvx.payment.PayFlow.selectMode
import io.ralbetia.padamvx.payment.PayFlow.show
import io.ralbetia.padamvx.payment.payride.PayRideActivity
import io.ralbetia.padamvx.payment.payride.invoice.views.BookinPaymentInvoiceActivity
import io.ralbetia.padamvx.rideinfo.upcomingride.UpcomingRideActivity
import io.ralbetia.padamvx.userinfo.account.AccountRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Prop

/** A proposition found through the SDK, sent by the app's booking brick to the payment screen. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // a second SDK search in one JVM trips the map search page
class PayRideTest {
    /**
     * Only the card number varies between attempts; the expiry and CVV are fixed.
     */
    private fun typeCard(number: String) {
        AppRun.find<EditText>(R.id.editText_credit_card_field).setText(number)
        AppRun.find<EditText>(R.id.editText_expiration_code_field).setText("12/30")
        AppRun.find<EditText>(R.id.editText_cvv_code_field).setText("123")
    }

    /**
     * Bookings in the stub server's map order; last() is taken as the newest.
     */
    private fun bookings() = AppRun.server.booking.bookings.values.toList()
    /**
     * Dismisses the latest dialog and gives the screen 300 ms to settle.
     */
    private fun closeDialog() { ShadowDialog.getLatestDialog()?.dismiss(); AppRun.runUntil(300) }

    @Test
    fun bookAndPayNewCardRefusedThenPaid() {
        PayFlow.signUpAndStart()
        PayFlow.openPayment(seats = 2)
        show("pay")
        assertTrue(AppRun.current is PayRideActivity)
        assertTrue(AppRun.texts().containsAll(listOf("Bank card", "Credits", "Pay on board", "4.20€")))
        selectMode(0)
        // A short number first, then a full number the server refuses, then the same number once
        // the server accepts charges.
        typeCard("1234")
        pay(); show("wrong card")
        closeDialog()
        typeCard("4242424242424242")
        pay(); show("refused")
        assertTrue(dialogTexts().any { it.contains("refused") })
        closeDialog()
        // The stub server now accepts charges; the flag is set back to false at the end of the
        // test.
        AppRun.server.chargesPaid = true
        AppRun.find<android.view.View>(R.id.btn_pay).performClick()
        // The upcoming ride page the app opens, checked by the intent sent.
        var next: android.content.Intent? = null
        // Polls until the app has started an activity; the intent is popped, so it is read once.
        AppRun.runUntil { next = shadowOf(AppRun.app).nextStartedActivity; next != null }
        assertEquals(UpcomingRideActivity::class.java.name, next!!.component!!.className)
        val booking = bookings().last()
        assertEquals("CB", booking.payment.getString("mode"))
        // 4.20 for the two seats, as the screen showed "4.20€".
        assertEquals(4.2, booking.payment.getDouble("amount"), 0.001)
        AppRun.server.chargesPaid = false
    }

    /** Price rules: an unknown code leaves the screen open, a promo code lowers the amount, credits must cover it. */
    @Test
    fun priceRulesUnknownCodePromoCodeCredits() {
        PayFlow.signUpAndStart()
        PayFlow.openPayment(seats = 2)
        // The count before paying; the last assertion shows that too low a credit balance books
        // nothing.
        val booked = AppRun.server.booking.bookings.size
        val screen = AppRun.current!!
        enterPromo("NOPE")
        show("unknown code")
        assertTrue(dialogTexts().contains("This promo code is unknown."))
        // Closing the error must leave the payment screen open.
        PayFlow.click("OK", ShadowDialog.getLatestDialog().window!!.decorView)
        assertFalse(screen.isFinishing)
        selectMode(1)
        assertTrue(AppRun.texts().contains("Pay 4 credits"))
        enterPromo("MINUS1")
        show("promo")
        // MINUS1 takes one credit off: 4 credits become 3.
        assertTrue(AppRun.texts().contains("Pay 3 credits"))
        pay(); show("credits")
        assertTrue(dialogTexts().any { it.contains("credit balance is too low") })
        assertEquals(booked, AppRun.server.booking.bookings.size)
    }

    /** Reductions (no more than the seats), a promo code on the reduced price, on board; then the invoice of that ride once past. */
    @Test
    fun reductionsPromoOnBoardThenInvoiceOfThePastRide() {
        PayFlow.signUpAndStart()
        PayFlow.openPayment(seats = 2)
        AppRun.find<View>(R.id.tv_edit_discount_profiles).performClick()
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        val student = AccountRun.rows(sheet.findViewById(R.id.recycler_discount_schemes)).single()
        val senior = AccountRun.rows(sheet.findViewById(R.id.recycler_flat_fares)).single()
        // Clicks a button in a row, then waits 300 ms for the sheet to update.
        val press = { row: View, id: Int -> row.findViewById<View>(id).performClick(); AppRun.runUntil(300) }
        repeat(2) { press(student, R.id.btn_plus) }
        // Two students use up the two seats, so no senior can be added; after one minus, the
        // senior's plus works.
        assertFalse(senior.findViewById<View>(R.id.btn_plus).isEnabled)
        press(student, R.id.btn_minus); press(senior, R.id.btn_plus)
        sheet.findViewById<View>(R.id.btn_confirm).performClick()
        AppRun.runUntil(3000) { AppRun.texts().contains("Student x1") }
        show("reductions")
        // With a seat at 2.10 (4.20€ for two), the senior's flat fare of 1.10 plus the student's
        // seat at 2.10 minus 1.05 gives 2.15.
        assertTrue(AppRun.texts().containsAll(listOf("Senior", "1.10€", "Student x1", "-1.05€", "2.15€")))
        assertEquals(1, AccountRun.all(AppRun.current!!.window.decorView, TextView::class.java).count { it.id == R.id.tv_payment_info })
        enterPromo("MINUS1")
        // MINUS1 applies to the reduced price: 2.15 minus 1 gives 1.15.
        assertTrue(AppRun.texts().containsAll(listOf("-1€", "1.15€")))
        val booked = bookings().size
        selectMode(2); pay()
        AppRun.runUntil { bookings().size > booked }
        val booking = bookings().last()
        assertEquals(listOf("ONBOARD", 1.15, "One euro off"), booking.payment.run { listOf(getString("mode"), getDouble("amount"), getJSONObject("promo_code").getString("name")) })

        // The Prop is rebuilt with pickup and dropoff moved back by three days of 86,400,000 ms
        // each, so after the restart the ride is listed under past bookings.
        val p = booking.prop; val days = 3 * 86_400_000L // three days later
        booking.prop = Prop(p.id, p.searchId, p.territory, p.rideId, p.dep, p.dest, p.pickupMs - days, p.dropoffMs - days, p.unitPrice, p.seats)
        AppRun.start(AppRun.app.packageManager.getLaunchIntentForPackage(AppRun.app.packageName)!!)
        AccountRun.followRestart()
        SignedUp.row(AppRun.find(R.id.recycler_menu), "My rides").performClick(); AppRun.runUntil(1500)
        // Page 1 of the rides pager holds the past bookings.
        AppRun.find<ViewPager>(R.id.viewPager_rides).currentItem = 1; AppRun.runUntil(1500)
        // Clicks the first clickable view inside the single past row.
        PayFlow.find(AccountRun.rows(AppRun.find(R.id.recycler_past_bookings)).single()) { it.hasOnClickListeners() }!!.performClick()
        AppRun.follow()
        AppRun.find<View>(R.id.btn_payment_infos).performClick()
        assertTrue(AppRun.follow() is BookinPaymentInvoiceActivity)
        show("invoice")
        assertTrue(AppRun.texts().containsAll(listOf("Student x1", "1.15€", "Pay on board")))
    }

    /** The free case: a promo code that brings the amount to 0 books free; payment off: the brick's free-ride screen books at once, a proposition booked already is refused. */
    @Test
    fun zeroAmountAndPaymentOffBookFree() {
        PayFlow.signUpAndStart()
        val booked = bookings().size
        PayFlow.openPayment()
        enterPromo("FREERIDE")
        // FREERIDE brings the amount down to 0.00€.
        assertTrue(AppRun.texts().contains("0.00€"))
        selectMode(0); AppRun.find<View>(R.id.btn_pay).performClick()
        AppRun.runUntil { bookings().size > booked }
        // Mode 0 is the bank card, yet a zero amount is booked with mode ZERO.
        assertEquals("ZERO", bookings().last().payment.getString("mode"))

        AppRun.start(AppRun.app.packageManager.getLaunchIntentForPackage(AppRun.app.packageName)!!)
        AccountRun.followRestart().window.decorView.findViewWithTag<View>("territory_item").performClick()
        AppRun.follow(2000)
        AppRun.find<EditText>(R.id.edt_territory_search).setText("bourg"); AppRun.runUntil(500)
        AccountRun.rows(AppRun.find(R.id.recycler_territories)).first().performClick()
        AccountRun.click(R.id.btn_territory_validate)
        AccountRun.followRestart()
        // Cleared so that the next intent read is the one the brick starts.
        shadowOf(AppRun.app).clearNextStartedActivities()
        // follow = false leaves the free-ride intent unstarted, so it can be started twice below.
        PayFlow.openPayment(trip = PayFlow.BOURG_NEUF, follow = false)
        val freeRide = shadowOf(AppRun.app).nextStartedActivity
        assertTrue(AppRun.start(freeRide) is FreeRideActivity)
        // Waits until the free-ride screen has booked and started the next page.
        AppRun.runUntil { shadowOf(AppRun.app).peekNextStartedActivity() != null }
        assertEquals(UpcomingRideActivity::class.java.name, shadowOf(AppRun.app).nextStartedActivity.component!!.className)
        // Both bookings made since the count was taken are free.
        assertEquals(listOf("ZERO", "ZERO"), bookings().drop(booked).map { it.payment.getString("mode") })

        // The same intent again refers to a proposition now booked, so a dialog is expected and
        // the screen must finish after OK.
        val again = AppRun.start(freeRide)
        AppRun.runUntil { dialogTexts().isNotEmpty() }
        show("again")
        assertTrue(dialogTexts().contains("This proposition is already booked."))
        PayFlow.click("OK", ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(again.isFinishing)
        ParametersManager.setCurrentTerritoryParams("valmont") // as the next tests expect it
    }

    private fun enterPromo(code: String) {
        val promo = AppRun.find<EditText>(R.id.edt_promo_code)
        // The editor action IME_ACTION_DONE submits the code, as the keyboard's done key would.
        promo.setText(code); promo.onEditorAction(EditorInfo.IME_ACTION_DONE)
        AppRun.runUntil(3000) { dialogTexts().isNotEmpty() || !promo.isShown } // an error, or the code applied (the field hidden)
    }
}
