package io.ralbetia.padamvx.payment

import android.widget.EditText
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.PayFlow.click
import io.ralbetia.padamvx.payment.PayFlow.show
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PayExploreTest {
    private fun step(name: String, f: () -> Unit) = try { f(); show(name) } catch (e: Throwable) { println("!!! $name: $e"); e.printStackTrace(System.out) }

    @Test
    fun explore() {
        PayFlow.signUpAndStart()
        show("main")
        val p = PayFlow.openPayment(2)
        println("price ${p.price}")
        show("pay")
        step("card") { click("Bank card") }
        step("card typed") {
            AppRun.find<EditText>(R.id.editText_credit_card_field).setText("4970101234567890")
            AppRun.find<EditText>(R.id.editText_expiration_code_field).setText("12/30")
            AppRun.find<EditText>(R.id.editText_cvv_code_field).setText("123")
            AppRun.find<android.view.View>(R.id.btn_pay).performClick(); AppRun.runUntil(3000)
        }
        step("dismiss") { ShadowDialog.getLatestDialog()?.dismiss(); click("Bank card") }
        step("credits") { click("Credits") }
        step("credits pay") { AppRun.find<android.view.View>(R.id.btn_pay).performClick(); AppRun.runUntil(3000) }
        step("onboard") { ShadowDialog.getLatestDialog()?.dismiss(); click("Credits"); click("Pay on board") }
        step("onboard pay") { AppRun.find<android.view.View>(R.id.btn_pay).performClick(); AppRun.follow() }
    }
}
