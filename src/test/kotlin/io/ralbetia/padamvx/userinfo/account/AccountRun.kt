/*
 * Steps the account tests share: a user signed up through the SDK on AppRun's backend replacement
 * with the app launched on the main page, opening an account row, following a restart, and reading
 * views, rows and dialogs. Unlike the AuthSteps versions, click and clickDialog wait 1.5 s after
 * clicking, so the app's reply has arrived before the next read.
 */
package io.ralbetia.padamvx.userinfo.account

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SplashActivity
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** The account tests' steps: a signed-up user on the main page, the account page, views and dialogs. */
object AccountRun {

    /** Signs up through the SDK on the backend replacement, then starts the app: the main page. */
    fun signUpAndLaunch(email: String, password: String = "password1", phone: String = ""): MainActivity {
        AppRun.pointAtServer()
        Ralbetia.serverService.loadStoredServer()
        URL(AppRun.server.captchaBaseUrl + "captcha/").readText() // the first captcha is slow to draw; the client waits 1 s
        AppRun.signUp(email, password, phone)
        // The cast fails if the launch ends anywhere but the main page.
        return AppRun.launch() as MainActivity
    }

    /** The main page's account header, then the account row tagged [rowTag]: the screen it opens. */
    fun openAccountRow(main: MainActivity, rowTag: String) {
        // The header's first child opens the account page.
        main.findViewById<ViewGroup>(R.id.block_header_menu).getChildAt(0).performClick()
        // A row is found by its tag and clicked only once it is shown.
        AppRun.runUntil { main.window.decorView.findViewWithTag<View>(rowTag)?.isShown == true }
        main.window.decorView.findViewWithTag<View>(rowTag).performClick()
        AppRun.follow(2000)
    }

    /** Follows a restart (startOver): the splash asks again about the stored server, answered as at launch. */
    fun followRestart(): Activity {
        AppRun.follow()
        // Any screen other than the splash means no question was asked.
        if (AppRun.current !is SplashActivity) return AppRun.current!!
        AppRun.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The negative button is the confirm answer, as at launch.
        ShadowDialog.getLatestDialog()?.findViewById<View>(io.ralbetia.R.id.btn_negative)?.performClick()
        return AppRun.follow()
    }

    /**
     * Depth first with each parent before its children, so matches come in layout order; unlike
     * AuthSteps.edits, hidden views are included.
     */
    fun <T : View> all(v: View, c: Class<T>): List<T> = (if (c.isInstance(v)) listOf(c.cast(v)) else emptyList()) +
        (if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it), c) } else emptyList())

    /** The rows a recycler shows, once laid out. */
    fun rows(rv: RecyclerView): List<View> {
        // measure(0, 0) gives unspecified specs, and the layout at 1080 by 1920 makes the recycler
        // bind the rows that fit that size.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** The customer account of the backend replacement with this e-mail. */
    fun account(email: String) = AppRun.server.accounts.firstOrNull { it.email == email }

    /**
     * Every EditText under the view, visible or not.
     */
    fun edits(v: View = AppRun.current!!.window.decorView) = all(v, EditText::class.java)

    fun click(id: Int) { AppRun.find<View>(id).performClick(); AppRun.runUntil(1500) }

    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { AppRun.texts(it) } ?: emptyList()

    fun clickDialog(text: String) {
        // Takes the first TextView whose text is exactly the label, so a dialog button is found by
        // its text.
        all(ShadowDialog.getLatestDialog()!!.window!!.decorView, TextView::class.java).first { it.text.toString() == text }.performClick()
        AppRun.runUntil(1500)
    }
}
