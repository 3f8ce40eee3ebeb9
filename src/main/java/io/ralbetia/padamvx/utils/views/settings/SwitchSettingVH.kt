package io.ralbetia.padamvx.utils.views.settings

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.utils.usersettings.UserSetting
import io.ralbetia.padamvx.utils.usersettings.interfaces.SwitchSettingDelegate
import kotlinx.android.synthetic.main.item_switch_setting.view.*

class SwitchSettingVH(
    private val container: View,
    private val listener: SwitchSettingDelegate
) : RecyclerView.ViewHolder(container) {

    fun bindView(setting: UserSetting) {
        initTitle(setting.title)
        // isEnabled must be non-null for switch settings; a null value throws here.
        initSwitch(setting.isEnabled!!)
        setTag(setting.tag)
    }

    /**
     *  Set tag to the container
     *  @param tag Notification tag
     */
    private fun setTag(tag: String) {
        container.tag = tag
    }

    /**
     * Init the notification title
     * @param title Notification title
     */
    private fun initTitle(title: String) {
        container.tv_notification_title.text = title
    }

    /**
     * Enable/Disable a switch
     * @param isChecked Switch is checked or not
     */
    private fun initSwitch(isChecked: Boolean) {
        // The checked state is set before the listener is attached, so binding does not report a
        // change. The previous listener of a recycled holder is removed before this assignment.
        container.switch_notification.setOnCheckedChangeListener(null)
        container.switch_notification.isChecked = isChecked
        manageOnSwitchChecked()
    }

    /**
     * Listen if the switch is checked or not
     */
    private fun manageOnSwitchChecked() {
        // The listener receives the container, whose tag holds the setting tag set in bindView.
        container.switch_notification.setOnCheckedChangeListener { _, isChecked ->
            listener.onCheckChanged(container, isChecked)
        }
    }

    /**
     * Check if the switch is checked or not
     */
    fun isChecked() = container.switch_notification.isChecked
}
