/*
 * Follows a password reset from the sign-in screen to the reset screen opened by the e-mailed
 * link, against AppRun's backend replacement. The first test checks when the request screen's
 * button is enabled, then the backend's answers for an unknown address and a known one. The second
 * test takes the token the server recorded, opens the link as the system would, and walks the
 * reset form through a local mismatch, a refusal from the backend and a success. Each step waits
 * for the app's asynchronous calls with AppRun.runUntil before it reads dialogs, toasts or field
 * errors.
 */
package io.ralbetia.padamvx.userinfo

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.userinfo.AuthSteps.click
import io.ralbetia.padamvx.userinfo.AuthSteps.dialogTexts
import io.ralbetia.padamvx.userinfo.AuthSteps.edits
import io.ralbetia.padamvx.userinfo.reset_password.ResetPasswordActivity
import io.ralbetia.padamvx.userinfo.signin.ForgotPasswordActivity
import io.ralbetia.padamvx.userinfo.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The reset e-mail asked from sign-in, then the new password set from the e-mail's link. */
@RunWith(RobolectricTestRunner::class)
class PasswordTest {

    /** Opens the link as the system does: the activity that takes it, with the link as data. */
    private fun openLink(link: String) {
        // The intent has no component, so the package manager picks the activity whose intent
        // filter takes the link.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        val info = AppRun.app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        // The resolved component is set on the intent, so AppRun.start opens exactly that activity
        // with the link as its data.
        AppRun.start(intent.setComponent(ComponentName(info.packageName, info.name)))
        // Starts whatever the reset screen starts at once, so AppRun.current is the screen left on
        // top.
        AuthSteps.follow()
    }

    @Test
    fun forgotPasswordSendsTheResetEmail() {
        // The account exists only on the server; the app has no session for it.
        AuthSteps.account("dora.reset@example.test", "password1")
        AppRun.launch()
        click(R.id.tv_sign_in_forgot_password)
        assertTrue(AuthSteps.follow() is ForgotPasswordActivity)
        // Send stays disabled until the field holds an e-mail address.
        edits()[0].setText("dora.reset")
        // Text without an @ and a domain keeps the button disabled.
        assertFalse(AppRun.find<android.view.View>(R.id.btn_validate).isEnabled)

        edits()[0].setText("nobody@example.test")
        click(R.id.btn_validate)
        // The lookup is asynchronous, so this waits for its dialog.
        AppRun.runUntil { dialogTexts().isNotEmpty() }
        assertEquals(listOf("No account is known with this email.", "OK"), dialogTexts())
        // Dismissed so that the next dialogTexts() reads only what the next attempt shows.
        AuthSteps.closeDialog()

        edits()[0].setText("dora.reset@example.test")
        click(R.id.btn_validate)
        AppRun.runUntil { AuthSteps.toastTexts().isNotEmpty() }
        assertEquals(listOf("An email to reset your password has been sent to dora.reset@example.test."), AuthSteps.toastTexts())
        // The server records a token for the address only when it sends the e-mail.
        assertNotNull(AppRun.server.resetTokenFor("dora.reset@example.test"))
    }

    @Test
    fun theResetLinkSetsTheNewPasswordAndLogsOut() {
        val account = AuthSteps.account("eli.reset@example.test", "password1")
        AppRun.launch()
        click(R.id.tv_sign_in_forgot_password)
        AuthSteps.follow()
        edits()[0].setText("eli.reset@example.test")
        click(R.id.btn_validate)
        // Waits on the server and not on the screen, because the next step needs the token itself.
        AppRun.runUntil { AppRun.server.resetTokenFor("eli.reset@example.test") != null }

        openLink("padamvx://reset-password?token=" + AppRun.server.resetTokenFor("eli.reset@example.test"))
        assertTrue(AppRun.current is ResetPasswordActivity)
        // Destructuring takes the first two fields on screen: the new password, then its
        // confirmation.
        edits().let { (password, confirmation) -> password.setText("new-password1"); confirmation.setText("new-password2") }
        click(R.id.btn_reset_password_confirm)
        AppRun.runUntil(500)
        // The mismatch is caught on the screen without a request and shows under the confirmation
        // field.
        assertEquals("The passwords do not match", AuthSteps.fieldError(edits()[1]))
        AuthSteps.closeDialog()

        // Too short for the backend: its field error shows under the new password.
        edits().let { (password, confirmation) -> password.setText("short"); confirmation.setText("short") }
        click(R.id.btn_reset_password_confirm)
        // The dialog and the field error both come from the backend's reply, so the wait is for
        // both.
        AppRun.runUntil { dialogTexts().isNotEmpty() && AuthSteps.fieldError(edits()[0]) != null }
        assertEquals(listOf("The password needs at least 8 characters.", "OK"), dialogTexts())
        assertEquals("At least 8 characters.", AuthSteps.fieldError(edits()[0]))
        AuthSteps.closeDialog()

        edits().let { (password, confirmation) -> password.setText("new-password1"); confirmation.setText("new-password1") }
        click(R.id.btn_reset_password_confirm)
        assertTrue(AuthSteps.follow() is SignInActivity)
        // account is the server's own record, so the new password shows on it directly.
        assertEquals("new-password1", account.password)
        // A null token means the session was dropped.
        assertNull(Ralbetia.token)
        assertNull("the link serves once", AppRun.server.resetTokenFor("eli.reset@example.test"))
    }
}
