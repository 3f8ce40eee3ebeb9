/*
 * Shows a map settings screen with one switch that controls whether nodes appear on the map, and a
 * button that closes the screen. onCreate only inflates the layout. All view setup runs from
 * onResume through initView, so the titles, the switch state and the click handlers are reapplied
 * each time the screen comes back to the foreground. The switch reads its starting value from
 * App.ralbetiaStorage and writes every change back at once, so the validate button saves nothing
 * and only finishes the activity.
 */
package io.ralbetia.padamvx.bookingsearch.mapsettings

import android.os.Bundle
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.utils.setBoldText

/**
 * Screen that lets the user toggle whether nodes are displayed on the map; the choice is stored in
 * App.ralbetiaStorage.
 */
class MapSettingsActivity : ActivityNode() {
    override val name: String = "Activity_MAP_SETTINGS"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_settings)
    }

    override fun onResume() {
        super.onResume()
        initView()
    }

    private fun initView() {
        initMapSettingsTitle()
        initNodesSettingView()
        initValidateButton()
    }

    private fun initMapSettingsTitle() {
        findViewById<TextView>(R.id.tv_map_settings_title)
            .setTextColor(ContextCompat.getColor(this, R.color.colorText))
        findViewById<TextView>(R.id.tv_map_settings_title).setBoldText()
    }

    private fun initNodesSettingView() {
        initNodesSettingTitle()
        initNodesSettingSwitch()
    }

    private fun initNodesSettingTitle() {
        findViewById<TextView>(R.id.tv_nodes_title).setBoldText()
    }

    private fun initNodesSettingSwitch() {
        // The stored value is applied before this call attaches the listener, so on the first
        // resume, restoring the value does not trigger a save.
        findViewById<Switch>(R.id.switch_nodes_display)
            .isChecked = App.ralbetiaStorage.getUserMapSettingsNodeDisplay()

        manageOnNodeSettingSwitch()
    }

    private fun manageOnNodeSettingSwitch() {
        findViewById<Switch>(R.id.switch_nodes_display)
            .setOnCheckedChangeListener { _, isChecked ->
                App.ralbetiaStorage.saveMapSettingNodeDisplay(isChecked)
            }
    }

    private fun initValidateButton() {
        findViewById<PUIButtonPrimary>(R.id.btn_validate).text = getString(R.string.ACTION_OK)
        manageOnClickValidateButton()
    }

    private fun manageOnClickValidateButton() {
        // Changes are already stored by the switch listener, so finishing here loses nothing.
        findViewById<PUIButtonPrimary>(R.id.btn_validate).setOnClickListener { finish() }
    }
}
