/*
 * Turns a tapped OneSignal notification into an in-app deeplink. The payload's view entry becomes
 * the deeplink path, and the remaining entries become deeplink data. The combined map goes to
 * DeeplinkDispatcher, which builds an intent that is started from the application context. Nothing
 * happens unless the payload has a non-empty view value.
 */
package io.ralbetia.padamvx.utils.notifications

import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.navigation.deeplinks.DeeplinkDispatcher
import io.ralbetia.utils.removeKey
import io.ralbetia.utils.toHashMap

class POneSignalNotificationOpened : OneSignal.OSNotificationOpenedHandler {

    companion object {
        private const val KEY_NOTIFICATION_PATH = "view"
        private const val KEY_NOTIFICATION_CATEGORY = "category"
    }

    override fun notificationOpened(result: OSNotificationOpenedResult?) {
        result?.notification?.additionalData
                ?.apply {
                    // JSONObject.optString returns an empty string for an absent key, so a missing
                    // view entry means no deeplink.
                    val deeplinkPath = optString(KEY_NOTIFICATION_PATH) ?: ""

                    if (this@apply != null && deeplinkPath.isNotEmpty()) {
                        val intentExtra = hashMapOf<String, Any?>(
                                "extra-deeplink-path" to deeplinkPath
                        )

                        // Both keys are removed from the payload object itself before conversion,
                        // so only the other entries reach extra-deeplink-data.
                        this@apply.removeKey(KEY_NOTIFICATION_PATH)

                        // We do not want to send Category to user
                        this@apply.removeKey(KEY_NOTIFICATION_CATEGORY)

                        // If the conversion yields null, the intent is still dispatched, carrying
                        // the path alone.
                        this@apply.toHashMap()?.let {
                            intentExtra["extra-deeplink-data"] = it
                        }

                        dispatch(intentExtra)
                    }
                }
    }

    /**
     * Builds the deeplink intent from the app-wide context and starts it immediately, with no
     * activity involved.
     */
    private fun dispatch(data: HashMap<String, Any?>) {
        val intent = DeeplinkDispatcher.generateDeeplinkIntent(App.context, data)
        App.context.startActivity(intent)
    }
}
