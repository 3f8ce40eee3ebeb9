package io.ralbetia.padamvx

import io.ralbetia.padamvx.userinfo.signin.SignInActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1: the start as the host does it; prints the screen that shows and its texts. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun notLoggedInStartShowsSignIn() {
        val screen = AppRun.launch()
        println("Screen: ${screen.javaClass.simpleName}\n  " + AppRun.texts().joinToString("\n  "))
        assertTrue(screen is SignInActivity)
    }
}
