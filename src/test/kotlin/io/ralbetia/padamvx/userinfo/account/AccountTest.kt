/*
 * Each test signs up a new user, launches the main page and opens one row of the account page by
 * its tag. It then edits that screen and checks the stored account through AccountRun.account.
 * Every test signs up under its own email, so each has its own account on the shared
 * AppRun.server. A refused change shows its message as a dialog or a page text and leaves the
 * stored account unchanged. The deletion and logout tests end on SignInActivity, reached through
 * AccountRun.followRestart, with the login service no longer logged in.
 */
package io.ralbetia.padamvx.userinfo.account

import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.SearchRun
import io.ralbetia.padamvx.userinfo.account.AccountRun.click
import io.ralbetia.padamvx.userinfo.account.AccountRun.dialogTexts
import io.ralbetia.padamvx.userinfo.account.AccountRun.edits
import io.ralbetia.padamvx.userinfo.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The account page reached from the main page's header, and each of its screens. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Test
    fun editProfileShowsTheBackendsFieldErrorThenSaves() {
        AccountRun.openAccountRow(AccountRun.signUpAndLaunch("ann@example.com"), "tag-edit-info")
        // The profile screen opens prefilled from the account, in the order email, first name,
        // last name.
        assertEquals(listOf("ann@example.com", "Ann", "Lee"), edits().map { it.text.toString() })

        edits()[1].setText("")
        click(R.id.btn_user_info_validate)
        assertEquals("Please fill in every field", dialogTexts().first())

        // The name is fixed and the email broken in one step, so the next refusal can only be
        // about the email format.
        edits()[1].setText("Annie"); edits()[0].setText("not-an-email")
        click(R.id.btn_user_info_validate)
        // The format error is expected among the page's texts, not in a dialog.
        assertTrue(AppRun.texts().contains("Enter a valid email address."))

        edits()[0].setText("annie@example.com")
        click(R.id.btn_user_info_validate)
        assertEquals("Your profile was updated", ShadowToast.getTextOfLatestToast())
        // The update is stored under the new email, which is the key the account lookup now uses.
        assertEquals("Annie", AccountRun.account("annie@example.com")!!.firstName)
    }

    @Test
    fun editPasswordChecksConfirmationAndCurrentPassword() {
        AccountRun.openAccountRow(AccountRun.signUpAndLaunch("pw@example.com"), "tag-edit-password")
        // The three edits are the current password, the new one and its confirmation.
        val (current, new, confirm) = edits()
        current.setText("password1"); new.setText("newpass12"); confirm.setText("newpass13")
        click(R.id.btn_user_edit_password_validate)
        assertEquals("The passwords do not match", dialogTexts().first())

        current.setText("wrongpass"); confirm.setText("newpass12")
        click(R.id.btn_user_edit_password_validate)
        // A wrong current password is refused, and the stored password stays the original one.
        assertTrue(AppRun.texts().contains("The current password is wrong."))
        assertEquals("password1", AccountRun.account("pw@example.com")!!.password)

        current.setText("password1"); new.setText("newpass12"); confirm.setText("newpass12")
        click(R.id.btn_user_edit_password_validate)
        assertEquals("newpass12", AccountRun.account("pw@example.com")!!.password)
        assertFalse(AppRun.find<View>(R.id.btn_user_edit_password_validate).isEnabled) // the form is emptied
    }

    @Test
    fun editPhoneRefusesAWrongCodeThenValidates() {
        AccountRun.openAccountRow(AccountRun.signUpAndLaunch("phone@example.com", phone = "+33611223344"), "tag-edit-phone")
        val page = AppRun.current!!
        // The screen opens with the signed-up number, so validation stays off until a different
        // number is typed.
        assertFalse(AppRun.find<View>(R.id.btn_edit_phone_validate).isEnabled) // the same number
        // The number is typed with spaces and no country code. The lookup below shows the backend
        // receives it prefixed and without the spaces.
        edits().first().setText("6 99 88 77 66")
        AppRun.runUntil { AppRun.find<View>(R.id.btn_edit_phone_validate).isEnabled }
        click(R.id.btn_edit_phone_validate)
        AppRun.runUntil { AppRun.server.phoneCodeFor("+33699887766") != null }
        val code = AppRun.server.phoneCodeFor("+33699887766")!!

        // The code is entered one digit per edit inside the verification block, each character
        // into the field of the same index.
        val digits = edits(page.findViewById(R.id.block_edit_phone_verification_code))
        "0000".forEachIndexed { i, c -> digits[i].setText(c.toString()) }
        click(R.id.btn_code_validation_validate)
        assertEquals("The code is wrong.", dialogTexts().first())

        // The code the backend issued, entered digit by digit, closes the page and marks the phone
        // as validated.
        code.forEachIndexed { i, c -> digits[i].setText(c.toString()) }
        click(R.id.btn_code_validation_validate)
        assertTrue(page.isFinishing)
        val account = AccountRun.account("phone@example.com")!!
        assertEquals("+33699887766", account.phone)
        assertTrue(account.phoneValidated)
    }

    @Test
    fun favouritesPickedInTheAddressSearchAreSavedAndShownAfterANewStart() {
        AccountRun.openAccountRow(AccountRun.signUpAndLaunch("fav@example.com"), "tag-edit-favorite")
        val page = AppRun.current!!
        val home = "1 place de la Gare, Valmont, France"
        val work = "2 rue de la Mairie, Valmont, France"
        listOf(home, work).forEachIndexed { i, address ->
            AccountRun.rows(AppRun.find(R.id.recycler_favorites))[i].performClick()
            SearchRun.pick(address.substringBefore(","), address)
            AppRun.back(page)
        }
        click(R.id.btn_user_info_validate)
        println("Favourites: " + AppRun.texts(page.window.decorView) + dialogTexts())
        // Validating closes the page; the texts printed above show what was on screen if it did
        // not close.
        assertTrue(page.isFinishing)
        val account = AccountRun.account("fav@example.com")!!
        assertEquals(45.7602, account.home!!.getDouble("latitude"), 1e-9) // the place's position
        assertEquals(work, account.office!!.getString("address"))

        // A new launch of the main page must still list both addresses, so they are read back from
        // the saved account.
        AccountRun.openAccountRow(AppRun.launch() as MainActivity, "tag-edit-favorite")
        assertTrue(AppRun.texts().containsAll(listOf(home, work)))
    }

    @Test
    fun promotionsSwitchAndManageDataSaveTheOptIn() {
        val main = AccountRun.signUpAndLaunch("optin@example.com")
        AccountRun.openAccountRow(main, "tag-edit-notifications")
        val promotions = AppRun.current!!.window.decorView.findViewWithTag<View>("PromotionNotifications")
        // The first switch in the promotions block, found by its tag, is toggled. 1500 ms lets the
        // update reach the backend.
        AccountRun.all(promotions, CompoundButton::class.java).first().performClick()
        AppRun.runUntil(1500)
        assertTrue(AccountRun.account("optin@example.com")!!.optIn)
        // A refused update shows its error and puts the switch back on the saved value.
        val token = AppRun.server.tokens.entries.first { it.value.email == "optin@example.com" }.key
        // The user's token is removed from the backend so the next update is refused. The entry is
        // kept so it can be put back.
        val account = AppRun.server.tokens.remove(token)!!
        AccountRun.all(promotions, CompoundButton::class.java).first().performClick()
        AppRun.runUntil(1500)
        assertEquals("Invalid token.", dialogTexts().first())
        // After the refusal the switch must read checked again, which is the value saved just
        // before.
        assertTrue(AccountRun.all(AppRun.current!!.window.decorView.findViewWithTag("PromotionNotifications"), CompoundButton::class.java).first().isChecked)
        AppRun.server.tokens[token] = account
        // The token is restored and the dialog dismissed, so the remaining steps run signed in.
        ShadowDialog.getLatestDialog().dismiss()

        AppRun.current = main
        AccountRun.openAccountRow(main, "tag-edit-data")
        val save = AppRun.find<View>(R.id.btn_opt_in_save)
        // The data page's save button stays disabled until a switch changes. Its first switch
        // turns the opt-in back off.
        assertFalse(save.isEnabled) // nothing changed yet
        AccountRun.all(AppRun.current!!.window.decorView, CompoundButton::class.java).first().performClick()
        assertTrue(save.isEnabled)
        click(R.id.btn_opt_in_save)
        assertEquals(false, AccountRun.account("optin@example.com")!!.optIn)
    }

    @Test
    fun deleteAccountLogsOutToSignIn() {
        val main = AccountRun.signUpAndLaunch("delete@example.com")
        AccountRun.openAccountRow(main, "tag-edit-data")
        click(R.id.view_delete_account)
        AccountRun.clickDialog(main.getString(R.string.ACTION_CANCEL))
        // Cancelling the confirmation keeps the account on the backend.
        assertTrue(AccountRun.account("delete@example.com") != null)

        click(R.id.view_delete_account)
        AccountRun.clickDialog(main.getString(R.string.ACTION_DELETE))
        // Confirming deletes the account and ends on sign-in, logged out.
        assertTrue(AccountRun.followRestart() is SignInActivity)
        assertNull(AccountRun.account("delete@example.com"))
        assertFalse(Ralbetia.loginService.isLogged())
    }

    @Test
    fun logOutFromTheAccountPageAfterConfirming() {
        val main = AccountRun.signUpAndLaunch("logout@example.com")
        // The header's first child opens the account page. Logout is then clicked through the main
        // activity's options menu.
        main.findViewById<android.view.ViewGroup>(R.id.block_header_menu).getChildAt(0).performClick()
        AppRun.runUntil(1500)
        shadowOf(main).clickMenuItem(R.id.action_logout)
        AccountRun.clickDialog(main.getString(R.string.ACTION_NO))
        // Answering no keeps the session.
        assertTrue(Ralbetia.loginService.isLogged())

        shadowOf(main).clickMenuItem(R.id.action_logout)
        AccountRun.clickDialog(main.getString(R.string.ACTION_YES))
        assertTrue(AccountRun.followRestart() is SignInActivity)
        // Answering yes ends the session and returns to sign-in.
        assertFalse(Ralbetia.loginService.isLogged())
    }
}
