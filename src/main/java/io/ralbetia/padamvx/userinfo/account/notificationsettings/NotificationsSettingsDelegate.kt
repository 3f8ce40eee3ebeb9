/*
 * Declares a single callback, onClickSettings, for reporting a settings click.
 */
package io.ralbetia.padamvx.userinfo.account.notificationsettings

interface NotificationsSettingsDelegate {
    fun onClickSettings()
}
