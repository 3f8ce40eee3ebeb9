/*
 * Drives the app's launcher entry under Robolectric against the backend replacement held by
 * AppRun, and checks which screen the splash sends each start to. restart() clears the user in
 * memory but keeps the stored token, so each launch after it must read the profile from the
 * backend again before it chooses a screen. All tests share AppRun's server, so a test that
 * changes the server's parameters sets them back in a finally block.
 */
package io.ralbetia.padamvx.start

import android.view.View
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PPopup
import io.ralbetia.models.frontend.server.PCustomServer
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.environment.AppEnvironment
import io.ralbetia.padamvx.environment.AppServerStorage
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.phoneverification.ValidatePhoneActivity
import io.ralbetia.padamvx.userinfo.account.territory.TerritorySelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The splash's dispatch for a session whose profile isn't cached yet, signup after search, and a failed start. */
@RunWith(RobolectricTestRunner::class)
class SplashDispatchTest {

    /** The launcher again, as after a restart: the session (token) is kept, the profile is not. */
    private fun restart() {
        // Only the user is cleared and the token stays, which makes the splash treat this start as
        // a known session whose profile must be fetched.
        Ralbetia.user = null
        // The package manager's launch intent is the one the home screen would send.
        AppRun.start(AppRun.app.packageManager.getLaunchIntentForPackage(AppRun.app.packageName)!!)
    }

    @Test
    fun sessionWithoutProfileFetchesItThenAsksPhoneValidationOrOpensMainPageWithPopup() {
        AppRun.launch()
        AppRun.signUp("no.phone@example.test", "password1")
        restart()
        // Waits until the splash starts its next screen; peek leaves the intent queued so the next
        // line can take it.
        AppRun.runUntil { shadowOf(AppRun.app).peekNextStartedActivity() != null }
        // The first account signed up without a phone, so its fetched profile leads to phone
        // validation.
        assertEquals(ValidatePhoneActivity::class.java.name, shadowOf(AppRun.app).nextStartedActivity.component!!.className)

        AppRun.signUp("validated@example.test", "password1", "+33600000002")
        // The credit is set on the server's record after signup, so the 7.0 read below can only
        // come from the profile read again at restart.
        AppRun.server.accounts.first { it.email == "validated@example.test" }.credit = 7.0
        restart()
        val main = AppRun.follow() as MainActivity
        assertEquals(7.0, Ralbetia.walletTool.creditBalance, 0.0)
        // The popup reaches the main page inside the intent's extra map, under the popup key.
        assertEquals("Welcome back", ((main.intent.getSerializableExtra(ActivityNode.EXTRA_HASHMAP) as HashMap<*, *>)[ActivityNode.EXTRA_POPUP] as PPopup).title)
        // Gives the main page time to show the popup it was handed as a dialog.
        AppRun.runUntil(2000)
        println("Popup: " + AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView))
        assertTrue("Welcome back" in AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    @Test
    fun signupAfterSearchAsksForATerritoryFirst() {
        // This is the server's live JSON, so put() changes what later parameter fetches return.
        val features = AppRun.server.data.getJSONObject("parameters").getJSONObject("features")
        features.put("signup_after_search", true)
        try {
            // Without cached territory parameters the launch has to ask for a territory.
            ParametersManager.clearCurrentTerritoryParams()
            assertTrue(AppRun.launch() is TerritorySelectionActivity)
        } finally {
            // Restored in finally so the other tests on the shared server see the flag off even
            // when the assertion fails.
            features.put("signup_after_search", false)
        }
    }

    @Test
    fun failedParametersFetchOffersRetry() {
        AppRun.pointAtServer()
        // A custom server on a port where nothing listens, so the parameters fetch fails.
        AppServerStorage(AppRun.app, AppEnvironment.DEBUG.getServerEnvironment()).storeCurrentServer(PCustomServer("down", "http://127.0.0.1:9"))
        AppRun.start(AppRun.app.packageManager.getLaunchIntentForPackage(AppRun.app.packageName)!!)
        AppRun.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The first dialog asks about the stored custom server, and the negative button confirms
        // it, so the start goes on to the failing fetch.
        ShadowDialog.getLatestDialog().findViewById<View>(io.ralbetia.R.id.btn_negative).performClick()
        // The dialog's texts change once the request fails, so the wait is for the Retry text and
        // not for any dialog.
        AppRun.runUntil { AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Retry") }
        val texts = AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        println("Failed start: $texts")
        assertTrue("Retry" in texts)
    }
}
