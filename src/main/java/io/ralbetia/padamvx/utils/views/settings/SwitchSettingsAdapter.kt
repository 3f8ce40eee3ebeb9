/*
 * Shows a fixed list of user settings as switch rows in a RecyclerView. Each created holder gets a
 * freshly inflated row and the shared delegate, and binding hands the setting at that position to
 * the holder.
 */
package io.ralbetia.padamvx.utils.views.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.usersettings.UserSetting
import io.ralbetia.padamvx.utils.usersettings.interfaces.SwitchSettingDelegate

/**
 * Adapter to inflate user settings on a recycler view
 */
class SwitchSettingsAdapter(
    private val context: Context,
    private val listener: SwitchSettingDelegate,
    private val settingsList: List<UserSetting>
): RecyclerView.Adapter<SwitchSettingVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwitchSettingVH {
        // Inflated with the parent for layout params but not attached; RecyclerView attaches it
        // itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_switch_setting, parent, false)
        return SwitchSettingVH(view, listener)
    }

    override fun getItemCount(): Int {
        return settingsList.size
    }

    override fun onBindViewHolder(holder: SwitchSettingVH, position: Int) {
        holder.bindView(settingsList[position])
    }
}
