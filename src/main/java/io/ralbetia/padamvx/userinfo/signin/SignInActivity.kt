/*
 * Hosts the sign-in view and turns its callbacks into navigation. The SignInView built in initView
 * receives this activity as both its SignInViewDelegate and its DebugSettingsDelegate. Successful
 * sign-in goes to the splash page, and the sign-up, forgot-password and debug-settings actions
 * open their pages. The screen's appearance and the sign-up and forgot-password clicks are
 * reported to the analytics manager, when one exists.
 */
package io.ralbetia.padamvx.userinfo.signin

import android.os.Bundle
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.utils.views.DebugSettingsView
import kotlinx.android.synthetic.main.activity_sign_in.*

class SignInActivity : ActivityNode(true, false), DebugSettingsView.DebugSettingsDelegate, SignInViewDelegate {
    override val name: String = "Activity_SIGN_IN"

    private val SCREEN_NAME = PVXAnalyticsManager.Screen.SIGN_IN.rawValue()

    override fun onUserSignIn() {
        navigateTo(Nodes.splashPage)
    }

    // The typed email and password are passed on in a map under the EXTRA_ keys, so the sign-up
    // page can start prefilled. The click is tracked with the tapped field's tag.
    override fun onClickGoToSignUp(fieldTag: String, email: String, password: String) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
        val info = HashMap<String, Any>()
        info.put(EXTRA_EMAIL, email)
        info.put(EXTRA_PASSWORD, password)
        navigateTo(Nodes.signUpPage, info)
    }

    override fun onClickForgetPassword(fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
        navigateTo(Nodes.forgotPasswordPage)
    }

    override fun onClickDebugSetting() {
        navigateTo(Nodes.debugSettingsPage)
    }

    companion object {
        private const val EXTRA_EMAIL = "extra-email"
        private const val EXTRA_PASSWORD = "extra-password"
        const val HAS_SHOWN_SIGN_IN_SCREEN_BEFORE = "has-shown-sign-in-screen-before"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        initView()
    }

    private fun initView() {
        // The safe call skips tracking entirely when no analytics manager is set.
        Ralbetia.analyticsManager?.track(SCREEN_NAME, PAnalyticsManager.EventType.APPEAR)
        SignInView(this, view_sign_in, this, this)
    }
}
