/*
 * Checks the push tags and the handling of an opened push. tags reads the push SDK's current tags
 * through its callback. After sign-up, the user's e-mail, territory, id and notification
 * preferences must be tagged. Switching off general announcements in the notification settings
 * must turn its tag to "0", and logging out must remove the identity tags. An opened push whose
 * payload names a view and a booking id must start that booking's page, and a payload without a
 * view must start nothing.
 */
package io.ralbetia.padamvx.notifications

import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SignedUp
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.rideinfo.RideRun
import io.ralbetia.padamvx.rideinfo.upcomingride.UpcomingRideActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Push tags follow the login and the notification settings; an opened push becomes a deeplink. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * The getTags callback must run before the return; otherwise the empty JSONObject comes back.
     */
    private fun tags(): JSONObject { var t = JSONObject(); OneSignal.getTags { t = it }; return t }

    @Test
    fun tagsFollowLoginAndSettings() {
        val email = "push${System.nanoTime()}@example.test"
        SignedUp.signUp(email)
        val main = AppRun.launch()
        val signedIn = tags()
        println("Tags: $signedIn")
        assertEquals(email, signedIn.getString("email"))
        assertEquals("valmont", signedIn.getString("territory"))
        assertEquals(Ralbetia.user!!.id.toString(), signedIn.getString("id"))
        // Right after sign-up, promotions are off and general announcements on.
        assertEquals("0", signedIn.getString("PromotionNotifications"))
        assertEquals("1", signedIn.getString("GeneralAnnouncementsNotifications"))

        AppRun.start(Nodes.notificationsSettingsPage.getIntent(main))
        AppRun.runUntil(500)
        println("Notification settings: " + AppRun.texts())
        SignedUp.row(AppRun.find<RecyclerView>(R.id.recyclerView_settings), "Reminders before my rides")
        val row = SignedUp.row(AppRun.find<RecyclerView>(R.id.recyclerView_settings), "General announcements")
        val switch = row.findViewById<CompoundButton>(R.id.switch_notification)
        // One click turns the switch off, and the tag must follow at once.
        switch.performClick()
        assertFalse(switch.isChecked)
        assertEquals("0", tags().getString("GeneralAnnouncementsNotifications"))

        Ralbetia.loginService.logOut(true)
        // Each tags call reads the tags again, and none of the three identity tags may remain.
        assertFalse(tags().has("email") || tags().has("id") || tags().has("territory"))
    }

    @Test
    fun openedNotificationOpensItsBookingsPage() {
        SignedUp.signUp()
        AppRun.launch()
        val booking = RideRun.book(2, 10)
        // A payload with category ride, view booking and the booking's id must open that booking's
        // upcoming ride page.
        OneSignal.openedHandler!!.notificationOpened(OSNotificationOpenedResult(OSNotification(
            JSONObject().put("category", "ride").put("view", "booking").put("booking_id", booking.id))))
        val page = AppRun.follow()
        assertEquals(booking.id, (page as UpcomingRideActivity).mBooking.id)

        // Without a view, nothing opens
        OneSignal.openedHandler!!.notificationOpened(OSNotificationOpenedResult(OSNotification(JSONObject().put("id", 42))))
        // null means no activity was started.
        assertNull(shadowOf(AppRun.app).nextStartedActivity)
    }
}
