/*
 * Callback receiving the clicked settings row view from ItemSettingsView.
 */
package io.ralbetia.padamvx.utils.views.settings

import android.view.View

interface ItemSettingsDelegate {

    fun onClickView(view: View)
}
