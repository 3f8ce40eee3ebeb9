/*
 * Launches the app cold and checks which screen shows. A fresh install lands on sign-in, and an
 * account signed in through the form reaches the main page with its menu. Each screen and its
 * texts are printed to the test log.
 */
package io.ralbetia.padamvx

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.userinfo.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start as the host does it; prints the screen that shows and its texts. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private fun show(screen: Any) = println("Screen: ${screen.javaClass.simpleName}\n  " + AppRun.texts().joinToString("\n  "))

    /**
     * Collects EditTexts depth first, so the destructuring below takes the form's first two fields
     * as the email and the password.
     */
    private fun edits(v: View): List<EditText> =
        if (v is EditText) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { edits(v.getChildAt(it)) } else emptyList()

    @Test
    fun notLoggedInStartShowsSignIn() {
        val screen = AppRun.launch()
        show(screen)
        assertTrue(screen is SignInActivity)
    }

    @Test
    fun signInShowsMainPageWithItsMenu() {
        AppRun.launch()
        AppRun.signUp("start.user@example.test", "password1", "+33600000001")
        // The SDK sign-up left the user signed in. Logging out keeps an account the backend knows,
        // while the sign-in screen from launch stays current.
        Ralbetia.loginService.logOut(true)

        val (email, password) = edits(AppRun.find(R.id.recyclerView_sign_in_form))
        email.setText("start.user@example.test")
        password.setText("password1")
        AppRun.find<View>(R.id.btn_validate_sign_in).performClick()
        val screen = AppRun.follow()
        show(screen)
        assertTrue(screen is MainActivity)
        val menu = AppRun.find<ViewGroup>(R.id.recycler_menu).let { m -> (0 until m.childCount).map { AppRun.texts(m.getChildAt(it)) } }
        println("Menu: $menu")
        // Only the first text of each menu row is compared.
        assertEquals(listOf("Book a ride", "My rides", "Wallet", "Help and contact"), menu.map { it.first() })
    }
}
