/*
 * Inflates a single debug settings row into the given parent, replacing whatever the parent held,
 * and passes taps on it to the optional delegate. The constructor attaches the row, then hides it,
 * sets its title, shows it again and wires the click.
 */
package io.ralbetia.padamvx.utils.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.ralbetia.padamvx.R
import io.ralbetia.utils.hide
import io.ralbetia.utils.show

class DebugSettingsView(context: Context, parent: ViewGroup, private val listener: DebugSettingsDelegate?) {

    interface DebugSettingsDelegate {

        fun onClickDebugSetting()
    }

    private val view: View = LayoutInflater.from(context).inflate(R.layout.item_debug_settings, parent, false)

    init {
        // The parent is cleared first, so building this view again still leaves exactly one row.
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    private fun initView() {
        // The row starts hidden; manageDebugSettings sets the title, shows the row and wires the
        // click.
        hideDebugSettings()
        manageDebugSettings()
    }

    private fun manageDebugSettings() {
        initDebugSettingsTitle()
        manageOnClickDebugSettings()
    }

    private fun hideDebugSettings() {
        view.hide()
    }

    private fun initDebugSettingsTitle() {
        // The title text is fixed here and not read from resources.
        view.findViewById<TextView>(R.id.tv_settings_title).text = "Paramètres"
        view.show()
    }

    private fun manageOnClickDebugSettings() {
        view.setOnClickListener {
            // With a null listener the tap is ignored.
            listener?.onClickDebugSetting()
        }
    }
}
