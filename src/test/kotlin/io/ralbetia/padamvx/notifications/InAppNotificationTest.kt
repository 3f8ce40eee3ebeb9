/*
 * Checks the in-app notifications the stub backend serves as a banner on the map page. banner
 * waits until the banner block is visible and filled. serving narrows the backend's notification
 * list to given ids in a given order and restores it afterwards. The tests check that the first
 * notification shows once, is recorded in the app storage's list of shown notifications and does
 * not come back on the next launch. They also check that tapping opens either the notification's
 * URL in a browser or a full-page screen.
 */
package io.ralbetia.padamvx.notifications

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SignedUp
import io.ralbetia.padamvx.utils.views.inappbanner.NotificationFullPageActivity
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The backend's current in-app notifications as banners on the map page. */
@RunWith(RobolectricTestRunner::class)
class InAppNotificationTest {

    private fun banner(): ViewGroup {
        val block = AppRun.find<ViewGroup>(R.id.block_map_search_notification)
        // Visible but still empty means the notification is not bound yet, so both conditions are
        // awaited.
        AppRun.runUntil { block.visibility == View.VISIBLE && AppRun.texts(block).isNotEmpty() }
        println("Banner: " + AppRun.texts(block))
        return block
    }

    /** Serves only the notifications with [ids], in that order, while [run] runs. */
    private fun serving(vararg ids: Int, run: () -> Unit) {
        val all = AppRun.server.data.getJSONArray("notifications")
        val list = (0 until all.length()).map { all.getJSONObject(it) }
        // Serves the ids in the order given. first throws if an id is not in the backend's list.
        AppRun.server.data.put("notifications", JSONArray(ids.map { id -> list.first { it.getInt("id") == id } }))
        // The full array goes back even when run fails.
        try { run() } finally { AppRun.server.data.put("notifications", all) }
    }

    @Test
    fun firstNotificationShowsOnceAsBannerThatCloses() {
        SignedUp.signUp()
        AppRun.launch()
        val block = banner()
        assertEquals(listOf("Welcome", "Book your first ride"), AppRun.texts(block))
        // The shown notification's id is stored, and the second launch below relies on that to
        // show nothing.
        assertEquals(arrayListOf(1), App.ralbetiaStorage.alreadyShownNotifications)
        block.findViewById<View>(R.id.imageView_notification_close).performClick()
        assertEquals(emptyList<String>(), AppRun.texts(block))

        AppRun.launch()
        val again = AppRun.find<ViewGroup>(R.id.block_map_search_notification)
        // A 2000 ms wait gives a banner time to appear, so the empty result means none is shown.
        AppRun.runUntil(2000)
        assertEquals(emptyList<String>(), AppRun.texts(again))
    }

    @Test
    fun tappingOpensTheUrlOrTheFullPage() = serving(2, 4) {
        SignedUp.signUp()
        AppRun.launch()
        val url = banner()
        assertEquals("Works", AppRun.texts(url).first())
        url.performClick()
        val browser = shadowOf(AppRun.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://valmont-transport.test/works", browser.dataString)
        // After the tap the banner is hidden.
        assertEquals(View.GONE, url.visibility)

        // The inner serving narrows the list to 4 alone. Its finally puts back the list of 2 and
        // 4, and the outer serving then puts back the full list.
        serving(4) {
            AppRun.launch()
            val full = banner()
            assertEquals("Ride pass", AppRun.texts(full).first())
            full.performClick()
            val page = AppRun.follow()
            assertTrue(page is NotificationFullPageActivity)
            assertTrue("The monthly ride pass is here" in AppRun.texts())
        }
        // Only notification 4 is expected in the shown list at the end.
        assertEquals(arrayListOf(4), App.ralbetiaStorage.alreadyShownNotifications)
    }
}
