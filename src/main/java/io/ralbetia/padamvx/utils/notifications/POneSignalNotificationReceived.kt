/*
 * Supplies a OneSignal received-notification handler whose callback does nothing, so arriving
 * notifications get no app-side processing here.
 */
package io.ralbetia.padamvx.utils.notifications

import android.content.Context
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal

class POneSignalNotificationReceived : OneSignal.OSRemoteNotificationReceivedHandler {
    override fun remoteNotificationReceived(context: Context?, notification: OSNotificationReceivedEvent?) {
        // Intentionally left empty.
    }
}
