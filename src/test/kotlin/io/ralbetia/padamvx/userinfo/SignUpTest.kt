/*
 * Walks through sign-up under Robolectric and checks the result against AppRun.server, whose
 * accounts, phone codes and parameters the tests both read and change. openSignUp launches the app
 * on sign-in and returns the captcha ids issued so far. fill types the whole form by field
 * position. Each test keeps that id set and passes it to AuthSteps.newCaptchaAnswer to get the
 * answer of a captcha issued after the snapshot. Refusals are read either as dialog texts or as
 * errors attached to a given field.
 */
package io.ralbetia.padamvx.userinfo

import android.widget.CheckBox
import android.widget.EditText
import com.hbb20.CountryCodePicker
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.userinfo.AuthSteps.click
import io.ralbetia.padamvx.userinfo.AuthSteps.dialogTexts
import io.ralbetia.padamvx.userinfo.AuthSteps.edits
import io.ralbetia.padamvx.userinfo.signup.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Signing up from the start screen, with the captcha, the phone and the opt-in. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    /** Opens sign-up from sign-in, [email] typed there first; gives the captchas handed out before it. */
    private fun openSignUp(email: String = ""): Set<String> {
        // The email is typed on sign-in before leaving it, so the carry-over into sign-up can be
        // checked.
        AppRun.launch()
        edits()[0].setText(email)
        // The ids are taken just before sign-up opens, so the captcha shown there is one that is
        // not in this set.
        val before = AuthSteps.captchaIds()
        click(R.id.tv_sign_up)
        assertTrue(AuthSteps.follow() is SignUpActivity)
        assertEquals(email, edits()[0].text.toString()) // carried from sign-in
        return before
    }

    /** Fills the form: email, passwords, names, a French phone chosen in the country picker, the terms. */
    private fun fill(email: String, password: String, confirmation: String = password) {
        // Fields are addressed by index: email, password, confirmation, first name, last name.
        // Reordering the form's edits breaks every test that uses fill.
        edits().let { it[0].setText(email); it[1].setText(password); it[2].setText(confirmation); it[3].setText("Carl"); it[4].setText("Doe") }
        // The picker supplies the country code, so the stored phone becomes that code followed by
        // the national number typed next.
        AppRun.find<CountryCodePicker>(R.id.picker_country_code).setCountryForNameCode("FR")
        AppRun.find<EditText>(R.id.edt_phone_number).setText("612345670")
        // findViewById returns the first checkbox in the tree, which is the terms box.
        AppRun.current!!.findViewById<CheckBox>(R.id.checkbox).performClick()
    }

    @Test
    fun signUpWithCaptchaPhoneAndOptInShowsTheMainPage() {
        val before = openSignUp("carl.signup@example.test")
        fill("carl.signup@example.test", "password1")
        // The opt-in is the second checkbox, after the terms.
        AppRun.current!!.window.decorView.let { root -> ArrayList<android.view.View>().also { root.findViewsWithText(it, "I want to receive news of the service", 1) } }
            .single().performClick()
        // The captcha's audio clip plays.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }
        // With media info provided for every data source, the captcha player can prepare and
        // start. runUntil then waits until it reports playing.
        click(R.id.btn_captcha_audio)
        AppRun.runUntil { (AppRun.current as SignUpActivity).signUpView?.mediaPlayer?.isPlaying == true }
        // Playing the audio must not raise any dialog.
        assertEquals(emptyList<String>(), dialogTexts())
        // The answer belongs to the captcha issued after the snapshot taken by openSignUp.
        AppRun.find<EditText>(R.id.edt_captcha_answer).setText(AuthSteps.newCaptchaAnswer(before))
        click(R.id.btn_validate_sign_up)

        assertTrue(AuthSteps.follow() is MainActivity)
        // The backend must hold exactly one account for this email, with the code-prefixed phone
        // and the opt-in set. A code must also have been issued for that phone.
        val account = AppRun.server.accounts.single { it.email == "carl.signup@example.test" }
        assertEquals("+33612345670", account.phone)
        assertTrue(account.optIn)
        assertNotNull("the backend texts a code to the new phone", AppRun.server.phoneCodeFor("+33612345670"))
    }

    @Test
    fun aRequiredPassportIsSentWithTheSignUp() {
        // The shared backend parameters are changed so that the passport field is required. The
        // finally block resets the user fields, so later tests see none.
        val fields = AppRun.server.data.getJSONObject("parameters").getJSONObject("signup").getJSONObject("custom_fields")
        fields.put("user", JSONObject().put("passport_id", JSONObject().put("is_required", true)))
        try {
            val before = openSignUp()
            fill("passport.signup@example.test", "password1")
            // The required field adds a sixth edit, after the five that fill types.
            edits()[5].setText("X1234567")
            AppRun.find<EditText>(R.id.edt_captcha_answer).setText(AuthSteps.newCaptchaAnswer(before))
            click(R.id.btn_validate_sign_up)
            assertTrue(AuthSteps.follow() is MainActivity)
            assertEquals("X1234567", AppRun.server.accounts.single { it.email == "passport.signup@example.test" }.passportId)
        } finally {
            fields.put("user", JSONObject())
        }
    }

    @Test
    fun mistakesAreRefusedAndTheBackendsFieldErrorsShowOnTheirFields() {
        // An existing account makes this email already taken.
        AuthSteps.account("taken.signup@example.test", "password1")
        var before = openSignUp()
        // An empty form is refused with a dialog naming the missing fields.
        click(R.id.btn_validate_sign_up)
        AppRun.runUntil(500)
        assertEquals(listOf("Please fill in every field", "OK"), dialogTexts())
        AuthSteps.closeDialog()

        fill("taken.signup@example.test", "password1", "password2")
        // The snapshot is retaken before the mismatched submit, so any captcha issued from here on
        // can be detected.
        before = AuthSteps.captchaIds()
        click(R.id.btn_validate_sign_up)
        AppRun.runUntil(500)
        assertEquals("The passwords do not match", AuthSteps.fieldError(edits()[2]))

        // A wrong captcha answer: the backend refuses it, a new captcha comes.
        edits()[2].setText("password1")
        // The test waits until a captcha outside the snapshot has been issued, then snapshots
        // again so the one after the wrong answer can be told apart.
        AppRun.runUntil { (AuthSteps.captchaIds() - before).isNotEmpty() }
        before = AuthSteps.captchaIds()
        AppRun.find<EditText>(R.id.edt_captcha_answer).setText("00000x")
        click(R.id.btn_validate_sign_up)
        AppRun.runUntil { dialogTexts().isNotEmpty() }
        assertEquals(listOf("The captcha answer is wrong.", "OK"), dialogTexts())
        AuthSteps.closeDialog()

        // The right answer with an email already taken: its error shows under the email field.
        AppRun.find<EditText>(R.id.edt_captcha_answer).setText(AuthSteps.newCaptchaAnswer(before))
        click(R.id.btn_validate_sign_up)
        AppRun.runUntil { dialogTexts().isNotEmpty() }
        assertEquals(listOf("An account already exists with this email.", "OK"), dialogTexts())
        assertEquals("An account already exists with this email.", AuthSteps.fieldError(edits()[0]))
        // The taken email shows both in a dialog and under its field, and no second account is
        // created.
        assertEquals(1, AppRun.server.accounts.count { it.email == "taken.signup@example.test" })
    }
}
