/*
 * Toggles the map's stop display on the settings page and checks that the map changes only after
 * the page closes and the main page resumes. The settings page finishes itself on validate, and
 * AppRun.back then pauses and resumes the main page, which is when the test expects the stops to
 * update. The second round turns the switch back on, and the stops return.
 */
package io.ralbetia.padamvx.bookingsearch

import android.widget.Switch
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SignedUp
import io.ralbetia.padamvx.bookingsearch.SearchRun.click
import io.ralbetia.padamvx.bookingsearch.SearchRun.stopsShown
import io.ralbetia.padamvx.bookingsearch.mapsettings.MapSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The map settings opened from the map search; the stops shown on the map follow the switch as the page closes. */
@RunWith(RobolectricTestRunner::class)
class MapSettingsTest {

    @Test
    fun stopsFollowTheSettingsSwitchOnceThePageCloses() {
        SignedUp.signUp()
        val main = AppRun.launch()
        println("Stops: " + stopsShown(main))
        assertTrue("Lycée Jean Moulin" in stopsShown(main))
        click(main, R.id.btn_map_settings)
        val settings = AppRun.follow() as MapSettingsActivity
        println("Settings: " + AppRun.texts())
        val switch = settings.findViewById<Switch>(R.id.switch_nodes_display)
        assertTrue(switch.isChecked)
        switch.performClick()
        click(settings, R.id.btn_validate)
        // Validating finishes the page itself, so there is nothing to follow.
        assertTrue(settings.isFinishing)

        AppRun.back(main)
        assertEquals(emptyList<String>(), stopsShown(main))
        click(main, R.id.btn_map_settings)
        val again = AppRun.follow() as MapSettingsActivity
        assertFalse(again.findViewById<Switch>(R.id.switch_nodes_display).isChecked)
        again.findViewById<Switch>(R.id.switch_nodes_display).performClick()
        click(again, R.id.btn_validate)
        AppRun.back(main)
        assertTrue("Lycée Jean Moulin" in stopsShown(main))
    }
}
