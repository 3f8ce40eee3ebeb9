/*
 * Checks the tutorial manager through a real screen and also directly. The first test books a ride
 * paid on board, moves its departure into the coming hour and opens the upcoming-ride page, where
 * the waiting tutorial shows once and is recorded in App.ralbetiaStorage. Starting the same intent
 * a second time must not show the tutorial again. The second test queues two tutorials and expects
 * them one at a time, the next one shown when the one before is clicked away.
 */
package io.ralbetia.padamvx.tutorials

import android.os.Looper
import android.view.View
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.PayFlow
import io.ralbetia.padamvx.rideinfo.upcomingride.UpcomingRideActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A tutorial shows over the screen once, then is marked in the app's storage and not offered again. */
@RunWith(RobolectricTestRunner::class)
class TutorialTest {

    /** Lets the main looper run what the screen posted for later (the tutorials wait 700 ms for the layout). */
    private fun later() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); AppRun.runUntil(300) }

    @Test
    fun theUpcomingRideTutorialShowsOnceThenIsMarked() {
        PayFlow.signUpAndStart()
        PayFlow.openPayment()
        PayFlow.selectMode(2) // on board
        PayFlow.pay()
        // the ride within the hour, as the waiting tutorial needs its countdown
        AppRun.server.booking.bookings.values.last().let { b -> val soon = System.currentTimeMillis() + 20 * 60_000L
            // Rebuilds the booking's proposal with the same fields, but with departure 20 minutes
            // from now and arrival 10 minutes after that (600_000 ms).
            b.prop = b.prop.run { stubs.server.Prop(id, searchId, territory, rideId, dep, dest, soon, soon + 600_000L, unitPrice, seats) } }
        val ride = AppRun.follow() as UpcomingRideActivity
        // later() covers the 700 ms the tutorial waits for the layout.
        later()
        val text = ride.getString(R.string.FLOW_HELPER_TUTO2)
        println("Upcoming ride: " + AppRun.texts())
        assertTrue(text in AppRun.texts())
        // The mark is already written while the tutorial still shows, before it is dismissed.
        assertTrue(App.ralbetiaStorage.isTutorialWaitingPickUpMarked())
        PayFlow.click(text)
        assertFalse(text in AppRun.texts())

        // The same intent again: only the stored mark can keep the tutorial from showing.
        AppRun.start(ride.intent)
        later()
        assertFalse(text in AppRun.texts())
    }

    @Test
    fun queuedTutorialsShowOneAfterTheOther() {
        val screen = AppRun.launch()
        val focus = screen.findViewById<View>(R.id.view_sign_in)
        // These builders return null when they offer nothing, as the hidden-focus check below
        // shows; here the focus view is visible.
        val walk = Ralbetia.tutorialManager.explainRideDetailsPickUpWalkTime(screen, focus, "walk")!!
        val wait = Ralbetia.tutorialManager.explainWaitingPickUp(screen, focus, "wait")!!
        Ralbetia.tutorialManager.addToQueue(walk)
        Ralbetia.tutorialManager.addToQueue(wait)
        Ralbetia.tutorialManager.showQueuedShowCases(0)
        AppRun.runUntil(300)
        assertTrue("walk" in AppRun.texts() && "wait" !in AppRun.texts())
        // Clicking the shown tutorial dismisses it and lets the queue show the next one.
        walk.performClick()
        assertTrue("wait" in AppRun.texts())

        // A hidden focus offers no tutorial and leaves it unmarked
        focus.visibility = View.GONE
        assertNull(Ralbetia.tutorialManager.explainRideAssistance(screen, focus, "help"))
        assertFalse(App.ralbetiaStorage.isTutorialRideAssistanceMarked())
    }
}
