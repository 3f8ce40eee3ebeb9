/*
 * Walks the wallet page of one signed-up account through its blocks in order: cards, referral
 * code, then credits. openWallet makes the main page current and opens the Wallet menu row; open
 * clicks a button and follows into the activity it starts. Card state is read back from
 * AppRun.server through cards(), where a trailing star marks the default card.
 * AppRun.server.chargesPaid decides whether a payment goes through, and it is left false at the
 * end of the test.
 */
package io.ralbetia.padamvx.wallet

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SignedUp
import io.ralbetia.padamvx.payment.PayFlow
import io.ralbetia.padamvx.payment.PayFlow.dialogTexts
import io.ralbetia.padamvx.userinfo.account.AccountRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The wallet page of the main menu, as the valmont territory enables its blocks. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    private val email = "wallet.j22@example.test"
    private lateinit var main: Activity
    /**
     * Read from AppRun.server on every use, so each check sees the account as it is after the last
     * action.
     */
    private val account get() = AccountRun.account(email)!!

    private fun openWallet() {
        AppRun.current = main
        SignedUp.row(main.findViewById(R.id.recycler_menu), "Wallet").performClick()
        AppRun.runUntil(2000)
    }

    private fun open(button: Int) { AppRun.find<View>(button).performClick(); AppRun.follow() }

    /** A toggle turns on the press of a finger. */
    private fun press(v: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 0f, 0f, 0)) }

    /**
     * For example, a default card ending in 4444 reads "4444*", and a non-default card ending in
     * 4242 reads "4242".
     */
    private fun cards() = account.cards.map { it.getString("last4") + if (it.getBoolean("default")) "*" else "" }

    private fun addCard(number: String, asDefault: Boolean = false) {
        openWallet(); open(R.id.btn_add_cb)
        AppRun.find<EditText>(R.id.editText_credit_card_field).setText(number)
        AppRun.find<EditText>(R.id.editText_expiration_code_field).setText("12/30")
        AppRun.find<EditText>(R.id.editText_cvv_code_field).setText("123")
        if (asDefault) press(AppRun.find(R.id.check_favorite))
        AppRun.find<View>(R.id.btn_save).performClick()
        // Waits up to 3000 ms, until either the card page closes on success or a dialog reports a
        // refusal.
        AppRun.runUntil(3000) { AppRun.current!!.isFinishing || dialogTexts().isNotEmpty() }
    }

    @Test
    fun cardsReferralCodeCreditsAndPass() {
        // Charges are refused until the credits step allows them.
        AppRun.server.chargesPaid = false
        ParametersManager.setCurrentTerritoryParams("valmont") // the SDK's parameters outlive an earlier test's territory choice
        main = AccountRun.signUpAndLaunch(email)
        openWallet()
        PayFlow.show("wallet")
        assertTrue(AppRun.texts().containsAll(listOf("Bank card", "Add credits", "Refer a friend", "STUDENT")))

        // A number one digit off a valid one is refused with a dialog, and no card is added.
        addCard("4242424242424241")
        assertEquals(listOf("The card number is wrong.", "OK"), dialogTexts())
        // The second card is saved as default, so the star moves to it.
        addCard("4242424242424242"); addCard("5555555555554444", asDefault = true)
        assertEquals(listOf("4242", "4444*"), cards())
        openWallet(); open(R.id.btn_manage_cb)
        val list = AppRun.find<RecyclerView>(R.id.recycler_payment_cards)
        // Pressing the favourite check of the 4242 row moves the default back to that card.
        press(SignedUp.row(list, "visa (4242)").findViewById(R.id.check_favorite)); AppRun.runUntil(2000)
        assertEquals(listOf("4242*", "4444"), cards())
        // Deleting asks for confirmation first; after that only the 4444 card is left, and it
        // becomes the default.
        SignedUp.row(list, "visa (4242)").findViewById<View>(R.id.btn_delete_card).performClick(); AppRun.runUntil(500)
        AccountRun.clickDialog("Delete")
        assertEquals(listOf("4444*"), cards())

        openWallet(); AppRun.find<View>(R.id.btn_show_referral_code).performClick(); AppRun.runUntil(500)
        // The referral code is FRIEND followed by the account id.
        val code = "FRIEND${account.id}"
        assertTrue(dialogTexts().containsAll(listOf("Win 5 credits", code)))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_referral_code).performClick()
        assertEquals(code, AppRun.app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_share).performClick()
        // Share starts a chooser whose wrapped intent carries the code in its text.
        assertTrue(shadowOf(AppRun.app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains(code))
        ShadowDialog.getLatestDialog().dismiss()

        openWallet(); open(R.id.btn_add_Credits)
        // Picks the second credits pack by its first clickable view.
        PayFlow.find(AccountRun.rows(AppRun.find(R.id.recycler_credits_pack))[1]) { it.hasOnClickListeners() }!!.performClick()
        open(R.id.btn_confirm)
        PayFlow.show("buy credits")
        PayFlow.pay() // with the default card
        // The payment fails while chargesPaid is false.
        assertTrue(dialogTexts().any { it.contains("refused") })
        ShadowDialog.getLatestDialog().dismiss()
        AppRun.server.chargesPaid = true
        // Paying again after allowing charges succeeds and closes the page.
        AppRun.find<View>(R.id.btn_pay).performClick()
        AppRun.runUntil { AppRun.current!!.isFinishing }
        AppRun.server.chargesPaid = false
        // The second pack adds 20 credits, which the wallet page then shows.
        assertEquals(20.0, account.credit, 0.001)
        openWallet()
        assertTrue(AppRun.texts().contains("20 credits"))
    }
}
