/*
 * With signup after search switched on in the backend's parameters, a visitor picks a territory,
 * searches for a ride and tries to book it, and the app shows a register sheet dialog instead of
 * the payment. The test signs in inside that sheet, first with a wrong password, checking that the
 * sheet stays open, then with the right one. It follows the unvalidated account to phone
 * validation, then books again from the main page to reach payment. The flag lives in the server's
 * shared JSON, so the finally block puts it back.
 */
package io.ralbetia.padamvx.userinfo

import android.app.Activity
import android.view.View
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.SearchRun
import io.ralbetia.padamvx.SignedUp
import io.ralbetia.padamvx.payment.payride.PayRideActivity
import io.ralbetia.padamvx.phoneverification.ValidatePhoneActivity
import io.ralbetia.padamvx.userinfo.account.AccountRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** A visitor (signup after search on) books a ride found on the map, signs in inside the register sheet, validates the phone, then books on. */
@RunWith(RobolectricTestRunner::class)
class RegisterSheetTest {

    @Test
    fun visitorSignsInInsideTheSheetThenTheBookingGoesOn() {
        // Clears the booking search data left by earlier tests.
        Ralbetia.bookingSearchService.cleanData()
        // The phone is left unvalidated, so a successful sign-in leads to phone validation.
        AuthSteps.account("sheet@example.test", "password1", "+33612345679", validated = false)
        val features = AppRun.server.data.getJSONObject("parameters").getJSONObject("features")
        features.put("signup_after_search", true)
        try {
            // Without cached territory parameters the launch opens territory selection.
            ParametersManager.clearCurrentTerritoryParams()
            val territories = AppRun.launch()
            // rows() lays the recycler out, so its rows exist as children that can be clicked.
            AccountRun.rows(territories.findViewById(R.id.recycler_territories)).first { "Valmont" in AppRun.texts(it) }.performClick()
            AccountRun.click(R.id.btn_territory_validate)
            // Validating a territory restarts the app, and followRestart answers the stored-server
            // question again.
            val main = AccountRun.followRestart()
            SearchRun.address(main, R.id.tv_search_to, "Marché", "Marché Couvert")
            SearchRun.address(main, R.id.tv_search_from, "rue du Lycée", "7 rue du Lycée, Valmont, France")
            main.findViewById<View>(R.id.btn_search).performClick()
            // The proposal's book button exists only once the results have arrived.
            AppRun.runUntil { main.findViewById<View>(R.id.btn_ride_proposition_book) != null }
            main.findViewById<View>(R.id.btn_ride_proposition_book).performClick()
            // Gives the sheet time to show.
            AppRun.runUntil(500)

            val sheet = ShadowDialog.getLatestDialog()
            println("Register sheet: " + AppRun.texts(sheet.window!!.decorView))
            sheet.findViewById<View>(R.id.tv_sign_in).performClick()
            AppRun.runUntil(300)
            // Destructuring takes the first two fields of the sheet's sign-in form: the e-mail,
            // then the password.
            val (email, password) = AuthSteps.edits(sheet.window!!.decorView)
            email.setText("sheet@example.test"); password.setText("wrong")
            sheet.findViewById<View>(R.id.btn_validate_sign_in).performClick()
            AppRun.runUntil { AuthSteps.dialogTexts().isNotEmpty() }
            assertEquals(listOf("Wrong email or password.", "OK"), AuthSteps.dialogTexts())
            AuthSteps.closeDialog()
            // A refused sign-in leaves the sheet open.
            assertTrue(sheet.isShowing)

            password.setText("password1")
            sheet.findViewById<View>(R.id.btn_validate_sign_in).performClick()
            // A successful sign-in closes the sheet.
            AppRun.runUntil { !sheet.isShowing }
            assertFalse(sheet.isShowing)
            assertTrue(Ralbetia.loginService.isLogged())
            assertTrue(AppRun.follow() is ValidatePhoneActivity)
            // The main page is made current again, as if phone validation had closed back to it.
            AppRun.current = main
            // With a user now logged in, booking again goes straight to the payment screen.
            main.findViewById<View>(R.id.btn_ride_proposition_book).performClick()
            assertTrue(AppRun.follow() is PayRideActivity)
        } finally {
            features.put("signup_after_search", false)
        }
    }
}
