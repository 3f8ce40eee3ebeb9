/*
 * Enumerates the kinds of user setting; SWITCH is the only kind defined.
 */
package io.ralbetia.padamvx.utils.usersettings

enum class SettingType {
    SWITCH
}
