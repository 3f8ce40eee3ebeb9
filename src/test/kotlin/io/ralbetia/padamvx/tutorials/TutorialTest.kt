package io.ralbetia.padamvx.tutorials

import android.view.View
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import me.toptas.fancyshowcase.FancyShowCaseView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J28: a tutorial shows over the screen once, then is marked in the app's storage and not offered again. */
@RunWith(RobolectricTestRunner::class)
class TutorialTest {

    @Test
    fun eachTutorialShowsOnceThenIsMarked() {
        val screen = AppRun.launch()
        val focus = screen.findViewById<View>(R.id.view_sign_in)
        val text = screen.getString(R.string.FLOW_HELPER_TUTO1)
        assertFalse(App.ralbetiaStorage.isTutorialRidePropositionMarked())

        val tutorial = Ralbetia.tutorialManager.explainRideProposition(screen, focus, text)
        assertNotNull(tutorial)
        tutorial!!.show()
        AppRun.runUntil(300)
        assertTrue(text in AppRun.texts())
        assertTrue(App.ralbetiaStorage.isTutorialRidePropositionMarked())
        tutorial.performClick()
        assertFalse(text in AppRun.texts())

        assertNull(Ralbetia.tutorialManager.explainRideProposition(screen, focus, text))
    }

    @Test
    fun queuedTutorialsShowOneAfterTheOther() {
        val screen = AppRun.launch()
        val focus = screen.findViewById<View>(R.id.view_sign_in)
        val walk = Ralbetia.tutorialManager.explainRideDetailsPickUpWalkTime(screen, focus, "walk")!!
        val wait = Ralbetia.tutorialManager.explainWaitingPickUp(screen, focus, "wait")!!
        Ralbetia.tutorialManager.addToQueue(walk)
        Ralbetia.tutorialManager.addToQueue(wait)
        Ralbetia.tutorialManager.showQueuedShowCases(0)
        AppRun.runUntil(300)
        assertTrue("walk" in AppRun.texts() && "wait" !in AppRun.texts())
        walk.performClick()
        assertTrue("wait" in AppRun.texts())

        // A hidden focus offers no tutorial and leaves it unmarked
        focus.visibility = View.GONE
        assertNull(Ralbetia.tutorialManager.explainRideAssistance(screen, focus, "help"))
        assertFalse(App.ralbetiaStorage.isTutorialRideAssistanceMarked())
    }
}
