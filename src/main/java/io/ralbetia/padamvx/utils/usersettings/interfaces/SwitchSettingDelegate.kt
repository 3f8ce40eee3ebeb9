/*
 * Callback through which a switch setting reports the toggled view and its new checked state.
 */
package io.ralbetia.padamvx.utils.usersettings.interfaces

import android.view.View

interface SwitchSettingDelegate {
    fun onCheckChanged(view: View, isChecked: Boolean)
}
