/*
 * Creates a backend account before the app launches and finds rows in recycler lists. signUp calls
 * pointAtServer and loads the stored server itself, because no activity has started yet to do so.
 */
package io.ralbetia.padamvx

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.utils.CaptchaApi

/** A customer signed up through the SDK against the backend replacement, before the app is launched. */
object SignedUp {
    /**
     * The default email includes nanoTime, so repeated calls in one process make distinct
     * accounts.
     */
    fun signUp(email: String = "rider${System.nanoTime()}@example.test") {
        AppRun.pointAtServer()
        Ralbetia.serverService.loadStoredServer()
        var done = false
        var failed: String? = null
        CaptchaApi().getCaptcha({ captcha ->
            captcha.answer = AppRun.server.captchaAnswer(captcha.captchaId)!!
            Ralbetia.loginService.signUp(email, "Secret123!", "Secret123!", "Ada", "Rider", "", false, captcha,
                success = { done = true }, failure = { m, c, _ -> failed = "sign up: $c $m" })
        }, { m, c -> failed = "captcha: $c $m" })
        check(AppRun.runUntil { done || failed != null } && failed == null) { failed ?: "sign up timed out" }
    }

    /** The row of [list] that shows [text], after laying the list out as the screen would. */
    fun row(list: RecyclerView, text: String): View {
        // A recycler view binds no rows until it is measured and laid out. A width of 4000 with
        // height at most 4000 lets it bind every row that fits.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 4000, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { row -> AppRun.texts(row).any { it.equals(text, ignoreCase = true) } }
    }
}
