/*
 * Starts the app with a stored session for an account whose phone isn't validated, and checks the
 * validation screen it lands on. The right code is read from the backend replacement, and the
 * wrong code is derived from it so the two never match. The screen must refuse the wrong code,
 * accept the right one and finish, and on log out hand over to sign-in with the token gone.
 */
package io.ralbetia.padamvx.userinfo

import android.view.View
import android.widget.EditText
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.phoneverification.ValidatePhoneActivity
import io.ralbetia.padamvx.userinfo.AuthSteps.click
import io.ralbetia.padamvx.userinfo.AuthSteps.dialogTexts
import io.ralbetia.padamvx.userinfo.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A signed-up customer whose phone is not validated yet starts the app. */
@RunWith(RobolectricTestRunner::class)
class PhoneValidationTest {

    /**
     * One digit per box: the code's i-th character goes into the i-th of the four fields, so a
     * code longer than four characters fails on the index.
     */
    private fun type(code: String) = code.forEachIndexed { i, c ->
        AppRun.find<EditText>(listOf(R.id.edt_value_1, R.id.edt_value_2, R.id.edt_value_3, R.id.edt_value_4)[i]).setText(c.toString())
    }

    @Test
    fun theTextedCodeValidatesThePhoneAfterAWrongOne() {
        val account = AuthSteps.account("fay.phone@example.test", "password1", "+33612345671", validated = false)
        AuthSteps.storedSession(account)
        assertTrue(AppRun.launch() is ValidatePhoneActivity)
        // The number shows as its country code and a spaced national part.
        assertTrue(AppRun.texts().containsAll(listOf("+33", "6 12 34 56 71")))
        val validate = AppRun.find<View>(R.id.btn_code_validation_validate)
        // The button stays disabled while the boxes are empty.
        assertFalse(validate.isEnabled)

        val code = AppRun.server.phoneCodeFor("+33612345671")!!
        // Any code but the real one is wrong; 1111 is used only when the real code is 0000.
        type(if (code == "0000") "1111" else "0000")
        validate.performClick()
        AppRun.runUntil { dialogTexts().isNotEmpty() }
        assertEquals(listOf("The code is wrong.", "OK"), dialogTexts())
        AuthSteps.closeDialog()

        type(code)
        validate.performClick()
        // The profile is read again, then the page closes (back to the splash, which goes on to the main page).
        assertTrue(AppRun.runUntil { AppRun.current!!.isFinishing })
        // account is the server's record, which the accepted code updates.
        assertTrue(account.phoneValidated)
        assertFalse(Ralbetia.loginService.needToValidatePhoneNumber())
    }

    @Test
    fun logOutLeavesForSignIn() {
        AuthSteps.storedSession(AuthSteps.account("gus.phone@example.test", "password1", "+33612345672", validated = false))
        assertTrue(AppRun.launch() is ValidatePhoneActivity)
        click(R.id.tv_log_out)
        assertTrue(AuthSteps.follow() is SignInActivity)
        assertNull(Ralbetia.token)
    }
}
