/*
 * Holds one user setting, a tag, its SettingType and title, with an enabled state that stays null
 * until set.
 */
package io.ralbetia.padamvx.utils.usersettings

class UserSetting(
    val tag: String,
    val type: SettingType,
    val title: String,
    var isEnabled: Boolean? = null
)
