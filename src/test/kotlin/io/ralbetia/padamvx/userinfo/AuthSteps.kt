/*
 * Helpers the auth tests share to read the screen and drive the app under Robolectric against
 * AppRun's backend replacement. Accounts and session tokens are written straight into that server
 * while holding its lock, so a test can start in any state without going through the UI. follow()
 * keeps starting the activities the app asks for, and confirms the stored-server question, until
 * nothing more happens, then returns the activity left on top.
 */
package io.ralbetia.padamvx.userinfo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.frontend.server.PCustomServer
import io.ralbetia.padamvx.AppRun
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Account
import stubs.server.BackendServer

/** Steps shared by the sign-in, sign-up, password and phone tests. */
object AuthSteps {
    /**
     * follow() matches a dialog text by startsWith against this prefix.
     */
    private const val SERVER_QUESTION = "A custom server is set"

    /** The text fields on screen, in their order. */
    fun edits(v: View = AppRun.current!!.window.decorView): List<EditText> =
        if (v.visibility != View.VISIBLE) emptyList() else if (v is EditText) listOf(v)
        else if (v is ViewGroup) (0 until v.childCount).flatMap { edits(v.getChildAt(it)) } else emptyList()

    /** The texts of the dialog on screen, if one shows. */
    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.let { AppRun.texts(it.window!!.decorView) } ?: emptyList()

    /**
     * Only the latest toast counts, and it is read from its view, so a toast without a view gives
     * an empty list.
     */
    fun toastTexts(): List<String> = ShadowToast.getLatestToast()?.view?.let { AppRun.texts(it) } ?: emptyList()

    /** The error shown under the form field that holds [edit], if one shows. */
    fun fieldError(edit: EditText): String? {
        // Walks from the field up through its parents until an ancestor holds an error view.
        var v: View? = edit
        while (v != null) {
            v.findViewById<TextView>(io.ralbetia.padamvx.R.id.tv_text_input_form_error)?.let {
                // Stops at the nearest ancestor that holds an error view: its text is returned
                // only when visible and not empty, otherwise null, and no ancestor further up is
                // checked.
                return it.text.toString().takeIf { t -> it.visibility == View.VISIBLE && t.isNotEmpty() }
            }
            v = v.parent as? View
        }
        // Reached when no ancestor up to the root holds an error view.
        return null
    }

    /**
     * Dismisses only the latest dialog and does nothing when none was shown.
     */
    fun closeDialog() = ShadowDialog.getLatestDialog()?.dismiss()

    fun click(id: Int) = AppRun.find<View>(id).performClick()

    /** A customer known to the backend; an unvalidated phone has the code the backend texted at signup. */
    fun account(email: String, password: String, phone: String = "+33612345678", validated: Boolean = true): Account =
        AppRun.server.let { s ->
            synchronized(s) {
                // The id comes from the server's own counter, so accounts made here don't clash
                // with signups made through the app.
                Account(s.newId(), email, password, "Ann", "Lee", phone).also {
                    it.phoneValidated = validated
                    // The code is paired with the phone it was sent to; its four digits fill the
                    // phone screen's four boxes.
                    if (!validated) it.phoneCode = phone to BackendServer.randomDigits(4)
                    // Added while holding the lock, since the server's own threads read the same
                    // list.
                    s.accounts += it
                }
            }
        }

    /** A new start with the session an earlier run kept: the account's token stored for the backend's URL, no user in memory. */
    fun storedSession(a: Account) {
        Ralbetia.user = null
        // A fresh random token is mapped to the account on the server, as if the backend had
        // issued it at sign-in.
        val token = BackendServer.randomHex(20).also { synchronized(AppRun.server) { AppRun.server.tokens[it] = a } }
        val current = Ralbetia.server
        // The token is stored for whichever server is set when it is assigned, so the backend's
        // URL is set first.
        Ralbetia.server = PCustomServer("local", AppRun.server.url)
        Ralbetia.token = token
        // The earlier server is put back, so the stored token is the only change.
        Ralbetia.server = current
    }

    /** The captchas the backend handed out, for telling the new one apart. */
    fun captchaIds(): Set<String> = synchronized(AppRun.server) { AppRun.server.captchas.keys.toSet() }

    /** The answer of the one captcha handed out since [before]. */
    fun newCaptchaAnswer(before: Set<String>): String {
        // The app asks for captchas asynchronously, so this waits until one shows that isn't in
        // before.
        AppRun.runUntil { (captchaIds() - before).isNotEmpty() }
        // single() fails when more than one new captcha was handed out, which keeps the answer
        // tied to the captcha on screen.
        return AppRun.server.captchaAnswer((captchaIds() - before).single())!!
    }

    /**
     * Like AppRun.follow(): starts the activities the app starts, oldest first (the last one shows
     * on top), and answers Confirm when the splash asks about the stored server.
     */
    fun follow(): Activity {
        // Each pass either starts what the app started, or answers the server question, or returns
        // once neither happened.
        while (true) {
            val started = mutableListOf<Intent>()
            AppRun.runUntil(6000) {
                // Drains every started intent queued so far into the list.
                generateSequence { shadowOf(AppRun.app).nextStartedActivity }.toCollection(started)
                started.isNotEmpty() || dialogTexts().any { it.startsWith(SERVER_QUESTION) }
            }
            // 300 ms more catches intents started just after the first ones; the condition returns
            // false, so the full time always runs.
            AppRun.runUntil(300) { generateSequence { shadowOf(AppRun.app).nextStartedActivity }.toCollection(started); false }
            // The list holds the newest first, so reversing it starts the intents oldest first and
            // leaves the last one started as AppRun.current.
            if (started.isNotEmpty()) started.reversed().forEach { AppRun.start(it) }
            else if (dialogTexts().any { it.startsWith(SERVER_QUESTION) })
                // The negative button is the Confirm answer, which lets the splash go on with the
                // stored server.
                ShadowDialog.getLatestDialog()!!.findViewById<View>(io.ralbetia.R.id.btn_negative).performClick()
            else return AppRun.current!!
        }
    }

    fun show(tag: String) {
        // Prints the current screen's class and its texts, one per line, as a trace in the test
        // output.
        println("== $tag: ${AppRun.current!!.javaClass.simpleName}\n  " + AppRun.texts().joinToString("\n  "))
        // The dialog line is printed only when a dialog shows.
        dialogTexts().takeIf { it.isNotEmpty() }?.let { println("  DIALOG: $it") }
    }
}
