/*
 * Signs in from the start screen with accounts created directly on AppRun's backend replacement.
 * One test expects the profile to be loaded into Ralbetia.user and the main page to show. The
 * other checks the local refusal of an empty field, then the backend's refusal of a wrong
 * password, shown both in a dialog and under the password field, with the user left on sign-in.
 */
package io.ralbetia.padamvx.userinfo

import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.userinfo.AuthSteps.click
import io.ralbetia.padamvx.userinfo.AuthSteps.dialogTexts
import io.ralbetia.padamvx.userinfo.AuthSteps.edits
import io.ralbetia.padamvx.userinfo.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signing in from the start screen. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Test
    fun signInLoadsTheProfileThenShowsTheMainPage() {
        AuthSteps.account("ann.signin@example.test", "password1")
        AppRun.launch()
        // The start screen's first two fields are the e-mail and the password.
        edits().let { (email, password) -> email.setText("ann.signin@example.test"); password.setText("password1") }
        click(R.id.btn_validate_sign_in)
        assertTrue(AuthSteps.follow() is MainActivity)
        // The loaded profile is a PCustomer that carries the account's e-mail.
        assertEquals("ann.signin@example.test", (Ralbetia.user as PCustomer).email)
    }

    @Test
    fun anEmptyFieldOrAWrongPasswordKeepsTheUserOnSignIn() {
        AuthSteps.account("bob.signin@example.test", "password1")
        AppRun.launch()
        edits()[0].setText("bob.signin@example.test")
        // Only the e-mail is filled, so the form refuses before any request is sent.
        click(R.id.btn_validate_sign_in)
        AppRun.runUntil(500)
        assertEquals(listOf("Please fill in every field", "OK"), dialogTexts())
        AuthSteps.closeDialog()

        edits()[1].setText("wrong-password")
        click(R.id.btn_validate_sign_in)
        // Both come from the backend's reply, so the wait is until both show.
        AppRun.runUntil { dialogTexts().isNotEmpty() && AuthSteps.fieldError(edits()[1]) != null }
        // The backend's message in the dialog and its field error under the password.
        assertEquals(listOf("Wrong email or password.", "OK"), dialogTexts())
        assertEquals("Wrong email or password.", AuthSteps.fieldError(edits()[1]))
        // The error goes under the password only, not under the e-mail.
        assertNull(AuthSteps.fieldError(edits()[0]))
        assertFalse(Ralbetia.loginService.isLogged())
        // follow() finds nothing started, so the screen stays on sign-in.
        assertTrue(AuthSteps.follow() is SignInActivity)
    }
}
