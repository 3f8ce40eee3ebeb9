package io.ralbetia.padamvx.payment

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.PayFlow.dialogTexts
import io.ralbetia.padamvx.payment.PayFlow.pay
import io.ralbetia.padamvx.payment.PayFlow.selectMode
import io.ralbetia.padamvx.payment.PayFlow.show
import io.ralbetia.padamvx.payment.payride.PayRideActivity
import io.ralbetia.padamvx.rideinfo.upcomingride.UpcomingRideActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J16: a proposition found through the SDK, sent by the app's booking brick to the payment screen. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // a second SDK search in one JVM trips the map search page (J10)
class PayRideTest {
    private fun typeCard(number: String) {
        AppRun.find<EditText>(R.id.editText_credit_card_field).setText(number)
        AppRun.find<EditText>(R.id.editText_expiration_code_field).setText("12/30")
        AppRun.find<EditText>(R.id.editText_cvv_code_field).setText("123")
    }

    private fun closeDialog() { ShadowDialog.getLatestDialog()?.dismiss(); AppRun.runUntil(300) }

    @Test
    fun bookAndPayNewCardRefusedThenPaid() {
        PayFlow.signUpAndStart()
        PayFlow.openPayment(seats = 2)
        show("pay")
        assertTrue(AppRun.current is PayRideActivity)
        assertTrue(AppRun.texts().containsAll(listOf("Bank card", "Credits", "Pay on board", "4.20€")))
        selectMode(0)
        typeCard("1234")
        pay(); show("wrong card")
        closeDialog()
        typeCard("4242424242424242")
        pay(); show("refused")
        assertTrue(dialogTexts().any { it.contains("refused") })
        closeDialog()
        AppRun.server.chargesPaid = true
        AppRun.find<android.view.View>(R.id.btn_pay).performClick()
        // The upcoming ride page the app opens (its own faults are J18's): checked by the intent sent.
        var next: android.content.Intent? = null
        AppRun.runUntil { next = shadowOf(AppRun.app).nextStartedActivity; next != null }
        assertEquals(UpcomingRideActivity::class.java.name, next!!.component!!.className)
        val booking = AppRun.server.booking.bookings.values.last() // the server serves the whole run: earlier tests booked too
        assertEquals("CB", booking.payment.getString("mode"))
        assertEquals(4.2, booking.payment.getDouble("amount"), 0.001)
    }

    /** Price rules: an unknown code closes the screen, a promo code lowers the amount, credits must cover it. */
    @Test
    fun priceRulesUnknownCodePromoCodeCredits() {
        PayFlow.signUpAndStart()
        PayFlow.openPayment(seats = 2)
        val booked = AppRun.server.booking.bookings.size
        val screen = AppRun.current!!
        enterPromo("NOPE")
        show("unknown code")
        assertTrue(dialogTexts().contains("This promo code is unknown."))
        PayFlow.click("OK", ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(screen.isFinishing)

        PayFlow.openPayment(search = false)
        selectMode(1)
        assertTrue(AppRun.texts().contains("Pay 4 credits"))
        enterPromo("MINUS1")
        show("promo")
        assertTrue(AppRun.texts().contains("Pay 3 credits"))
        pay(); show("credits")
        assertTrue(dialogTexts().any { it.contains("credit balance is too low") })
        assertEquals(booked, AppRun.server.booking.bookings.size)
    }

    private fun enterPromo(code: String) {
        val promo = AppRun.find<EditText>(R.id.edt_promo_code)
        promo.setText(code); promo.onEditorAction(EditorInfo.IME_ACTION_DONE)
        AppRun.runUntil(3000) { dialogTexts().isNotEmpty() || AppRun.texts().contains(code) }
    }
}
