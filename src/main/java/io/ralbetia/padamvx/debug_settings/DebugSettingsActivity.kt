/*
 * Activity node whose layout holds a block for the current server and a button that goes to the
 * server settings page. Both are bound in onResume, not in onCreate, so they are rebuilt each time
 * the page comes back to the front.
 */
package io.ralbetia.padamvx.debug_settings

import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.utils.views.CurrentServerView

/**
 * The app's settings reached from the sign-in page: the server the app runs on, and the way to the
 * server settings.
 */
class DebugSettingsActivity : ActivityNode() {

    override val name: String = Nodes.ACTIVITY_DEBUG_SETTINGS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_settings)
    }

    override fun onResume() {
        super.onResume()
        // A new CurrentServerView is built for the frame on every resume, including after
        // returning from the server settings page opened below.
        CurrentServerView(this, findViewById<FrameLayout>(R.id.block_debug_current_server))
        findViewById<Button>(R.id.btn_debug_server_settings).setOnClickListener { navigateTo(Nodes.serverSettingsPage) }
    }
}
