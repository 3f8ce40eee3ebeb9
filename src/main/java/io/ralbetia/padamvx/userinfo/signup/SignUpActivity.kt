/*
 * Hosts the sign-up screen. It reads an email and a password from a serialized map extra, hands
 * them to a SignUpView and acts as that view's delegate. Click callbacks are tracked under the
 * sign-up screen name, a completed sign-up navigates to the main page, and the sign-in link closes
 * this activity.
 */
package io.ralbetia.padamvx.userinfo.signup

import android.os.Bundle
import android.widget.LinearLayout

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes

class SignUpActivity: ActivityNode(true), SignUpViewDelegate {

    var signUpView: SignUpView? = null
    /**
     * Every analytics call in this activity uses this screen name.
     */
    private val SCREEN_NAME = PVXAnalyticsManager.Screen.SIGN_UP.rawValue()
    override val name: String
        get() = "Activity_SIGN_UP"
    companion object {
        private const val EXTRA_HASHMAP = "extra-hashmap"
        private const val EXTRA_EMAIL = "extra-email"
        private const val EXTRA_PASSWORD = "extra-password"
    }
     override fun onClickedFormularElement(fieldTag: String) {
         Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
     }

    override fun onClickSignUp(fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
    }

    override fun onUserSignUp() {
        navigateTo(Nodes.mainPage)
    }

    override fun onClickGoToSignIn(fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
        finish()
    }

     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
         setContentView(R.layout.activity_sign_up)
         supportActionBar!!.setDisplayHomeAsUpEnabled(true)
         // The cast throws if the map extra is absent. A missing email or password entry fails at
         // the !! below.
         val hashMap = intent.getSerializableExtra(EXTRA_HASHMAP) as HashMap<String, Any>
         val login = hashMap[EXTRA_EMAIL] as String?
         val password = hashMap[EXTRA_PASSWORD] as String?
         initView(login!!, password!!)
    }

    override fun onStop() {
        super.onStop()
        // signUpView stays null until initView runs, so the safe call skips release if setup never
        // finished.
        signUpView?.destroyMediaPlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        signUpView?.destroyMediaPlayer()
    }
    private fun initView(login: String, password: String) {
        Ralbetia.analyticsManager?.track(SCREEN_NAME, PAnalyticsManager.EventType.APPEAR)


         signUpView = SignUpView(
                this,
                findViewById<LinearLayout>(R.id.view_sign_up),
                this,
                email = login,
                password = password
        )

    }

}
