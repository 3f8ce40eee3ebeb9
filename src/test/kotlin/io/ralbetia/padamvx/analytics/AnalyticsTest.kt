/*
 * Launches the app signed out and checks the analytics sent from the sign-in screen. It reads
 * Amplitude's user properties and recorded screen event, and reads Mixpanel's queued events
 * directly from its SQLite storage.
 */
package io.ralbetia.padamvx.analytics

import android.database.sqlite.SQLiteDatabase
import com.amplitude.api.Amplitude
import io.ralbetia.padamvx.AppRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Screen and event calls of the app reach Amplitude and Mixpanel, with the brand and territory set. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    /** The events Mixpanel has queued in its database for upload. */
    private fun mixpanelEvents(): String = AppRun.app.databaseList().filter { !it.endsWith("-journal") }.joinToString { name ->
        runCatching {
            // Every app database except journals is tried. One without an events table throws, and
            // getOrDefault turns that into an empty string, so only Mixpanel's rows remain.
            SQLiteDatabase.openDatabase(AppRun.app.getDatabasePath(name).path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery("select data from events", null).use { c -> buildString { while (c.moveToNext()) append(c.getString(0)) } }
            }
        }.getOrDefault("")
    }

    @Test
    fun screensReachBothProvidersWithBrandAndTerritory() {
        AppRun.launch()
        val amplitude = Amplitude.getInstance()
        println("Amplitude user: ${amplitude.userProperties}\n  events: ${amplitude.events}")
        assertEquals("Valmont", amplitude.userProperties.optString("Territory"))
        assertTrue(amplitude.userProperties.optString("Brand").isNotEmpty())
        val signIn = amplitude.events.last { it.first == "screen_Sign-In" }
        assertEquals("Appear", signIn.second!!.getString("Event"))
        // Retried until the event name shows in the stored data or runUntil times out.
        assertTrue(AppRun.runUntil { "screen_Sign-In" in mixpanelEvents() })
    }
}
