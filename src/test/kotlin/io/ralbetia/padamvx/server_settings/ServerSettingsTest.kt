/*
 * Reaches the server list from the sign-in page through debug settings, then adds, filters, tests,
 * switches to and deletes servers as a user would. Entries go in through the add dialog. A refused
 * entry leaves the dialog open with an error on the field, which the tests read from the returned
 * dialog and then dismiss themselves. Testing a server changes its row's test button label. Only a
 * server that passed can be switched on, and switching restarts the app at sign-in.
 */
package io.ralbetia.padamvx.server_settings

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SignedUp
import io.ralbetia.padamvx.debug_settings.DebugSettingsActivity
import io.ralbetia.padamvx.userinfo.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The sign-in page's settings row, debug settings, then the server list. */
@RunWith(RobolectricTestRunner::class)
class ServerSettingsTest {

    /** Presses the latest dialog's button; the dialog hands the press on through the main looper. */
    private fun press(which: Int) {
        // AppCompat's AlertDialog and the platform's AlertDialog each declare getButton
        // separately, so both types are matched. Any other dialog fails the test.
        when (val d: Dialog = ShadowDialog.getLatestDialog()) {
            is androidx.appcompat.app.AlertDialog -> d.getButton(which)
            is android.app.AlertDialog -> d.getButton(which)
            else -> error("no alert dialog: $d")
        }.performClick()
        AppRun.runUntil(300)
    }

    private fun openServerSettings(): ServerSettingsActivity {
        // With no sign-up, the app starts at sign-in.
        assertTrue(AppRun.launch() is SignInActivity)
        (AppRun.find<ViewGroup>(R.id.block_debug_settings).getChildAt(0)).performClick()
        assertTrue(AppRun.follow() is DebugSettingsActivity)
        AppRun.find<View>(R.id.btn_debug_server_settings).performClick()
        val screen = AppRun.follow() as ServerSettingsActivity
        println("Servers (${screen.supportActionBar?.subtitle}):\n  " + AppRun.texts().joinToString("\n  "))
        assertTrue("Demo" in AppRun.texts()) // the app's own flavor
        return screen
    }

    /**
     * Returns the dialog so callers can read a field error when the entry is refused.
     */
    private fun addServer(name: String, url: String): Dialog {
        AppRun.find<View>(R.id.fab_server_settings_add).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editText_server_name).setText(name)
        dialog.findViewById<EditText>(R.id.editText_server_url).setText(url)
        press(DialogInterface.BUTTON_POSITIVE)
        return dialog
    }

    private fun list() = AppRun.find<RecyclerView>(R.id.recycler_server_settings)

    /**
     * Expands the row's header before pressing its test button. It then waits until the label
     * leaves TESTING..., whatever the outcome.
     */
    private fun testServer(name: String): View {
        val row = SignedUp.row(list(), name)
        row.findViewById<View>(R.id.block_server_settings_header).performClick()
        row.findViewById<View>(R.id.btn_server_test).performClick()
        AppRun.runUntil { row.findViewById<TextView>(R.id.btn_server_test).text.toString() != "TESTING..." }
        return row
    }

    @Test
    fun addTestAndSwitchOnAServer() {
        val screen = openServerSettings()
        // The subtitle counts servers, so one added server gives before + 1.
        val before = Ralbetia.serverService.servers.size
        addServer("Backup", AppRun.server.url)
        assertEquals("${before + 1} servers", screen.supportActionBar?.subtitle)

        // The query filters the list down to the single server whose name contains it.
        AppRun.find<SearchView>(R.id.servers_searchview).setQuery("back", false)
        AppRun.runUntil { list().adapter!!.itemCount == 1 }
        assertEquals(1, list().adapter!!.itemCount)

        val row = testServer("Backup")
        assertEquals("\u2713 AVAILABLE", row.findViewById<TextView>(R.id.btn_server_test).text.toString())
        // Switching on asks for confirmation, then restarts at sign-in with Backup as the current
        // server.
        row.findViewById<View>(R.id.btn_server_switch_on).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        val restarted = AppRun.follow()
        println("After switch: ${restarted.javaClass.simpleName} on ${Ralbetia.serverService.currentServer.URL}")
        assertTrue(restarted is SignInActivity)
        assertEquals("Backup", Ralbetia.serverService.currentServer.name)
    }

    @Test
    fun badEntriesAndDeadServers() {
        openServerSettings()
        val count = Ralbetia.serverService.servers.size
        // An empty name is refused with an error on the name field.
        val noName = addServer("", "http://127.0.0.1:1")
        assertEquals("You need to enter a server name !", noName.findViewById<EditText>(R.id.editText_server_name).error)
        noName.dismiss()
        assertEquals("This is not a valid web URL", addServer("Nowhere", "not a url").findViewById<EditText>(R.id.editText_server_url).error)
        ShadowDialog.getLatestDialog().dismiss()
        // Names must be unique: the second Nowhere is refused even though its URL differs.
        addServer("Nowhere", "http://127.0.0.1:1")
        assertEquals("A server named Nowhere already exist.",
            addServer("Nowhere", "http://127.0.0.1:2").findViewById<EditText>(R.id.editText_server_name).error)
        ShadowDialog.getLatestDialog().dismiss()

        val row = testServer("Nowhere")
        // A failed test offers to test again and keeps switch-on disabled.
        assertEquals("x TEST AGAIN", row.findViewById<TextView>(R.id.btn_server_test).text.toString())
        assertFalse(row.findViewById<View>(R.id.btn_server_switch_on).isEnabled)

        // Deleting after confirmation brings the server count back to where it started.
        row.findViewById<View>(R.id.ic_delete).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(count, Ralbetia.serverService.servers.size)
        assertFalse("Nowhere" in AppRun.texts(list()))
    }
}
