/*
 * Handles OneSignal remote notifications as they arrive. The handler reads the payload's
 * additional data, and a helper tests whether that data carries the pickup category.
 */
package io.ralbetia.padamvx.utils.notifications

import android.content.Context
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal
import org.json.JSONObject

class POneSignalNotificationExtenderService : OneSignal.OSRemoteNotificationReceivedHandler {

    companion object {
        private const val KEY_NOTIFICATION_CATEGORY = "category"
        private const val VALUE_PICKUP_NOTIFICATION = "pickup"
    }

    /**
     * Important: do not retrieve or share personnal information from this method
     * Potential leak can occurs this way
     */

    private fun isPickupCategory(notificationData: JSONObject?): Boolean {
        // True only when data is present and its category value equals pickup, ignoring case; a
        // payload without a category key does not match.
        return notificationData != null && VALUE_PICKUP_NOTIFICATION.equals(notificationData.optString(KEY_NOTIFICATION_CATEGORY), ignoreCase = true)
    }

    override fun remoteNotificationReceived(context: Context?, notificationReceivedEvent: OSNotificationReceivedEvent?) {
         // The double-bang throws a NullPointerException if the SDK passes a null event.
         notificationReceivedEvent!!.notification.additionalData
    }
}
