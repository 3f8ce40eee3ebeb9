/*
 * Mirrors login state into OneSignal tags as a LoginListenerDelegate. A first login writes the
 * three notification-category tags; each later login sets the email and identity tags, then app
 * and device tags; logout deletes only the identity tags. The companion lets other code write one
 * category tag and read the announcement and service flags back through a Handler.
 */
package io.ralbetia.padamvx.managers

import android.os.Build
import android.os.Handler
import android.os.Looper
import com.onesignal.OneSignal
import io.ralbetia.core.Ralbetia
import io.ralbetia.interfaces.LoginListenerDelegate
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.frontend.PUser

class POneSignalManager : LoginListenerDelegate {

    override fun onUserFirstLogIn(optInMarket: Boolean) {
        sendDefaultTags(optInMarket)
    }

    override fun onUserLoggedIn(user: PUser) {
        // The unchecked cast requires user to be a PCustomer; any other PUser throws
        // ClassCastException.
        sendUserData(user as PCustomer)
        sendAppData()
    }

    override fun onUserLoggedOut() {
        removeData()
    }

    private fun sendDefaultTags(optInMarketing: Boolean) {
        // Announcements and service tags always start at "1"; only promotions follow the marketing
        // opt-in, so false gives "0".
        val optInPromotion = if (optInMarketing) "1" else "0"

        OneSignal.sendTag(ONE_SIGNAL_TAG_GENERAL_ANNOUNCEMENTS_NOTIFICATIONS, "1")
        OneSignal.sendTag(ONE_SIGNAL_TAG_SERVICE_NOTIFICATIONS, "1")
        OneSignal.sendTag(ONE_SIGNAL_TAG_PROMOTION_NOTIFICATIONS, optInPromotion)
    }

    private fun sendUserData(customer: PCustomer) {
        OneSignal.setEmail(customer.email)
        OneSignal.sendTag(KEY_ONE_SIGNAL_ID, customer.id.toString())
        OneSignal.sendTag(KEY_ONE_SIGNAL_EMAIL, customer.email)
        OneSignal.sendTag(KEY_ONE_SIGNAL_TERRITORY, customer.territoryKey)

        getUserNotificationSettings { _, _ -> }
    }

    private fun sendAppData() {
        OneSignal.sendTag(KEY_ONE_SIGNAL_RELEASE_VERSION, Ralbetia.appVersion)
        OneSignal.sendTag(KEY_ONE_SIGNAL_DEVICE_MODEL, Build.MODEL)
        OneSignal.sendTag(KEY_ONE_SIGNAL_DEVICE_MANUFACTURER, Build.MANUFACTURER)
        OneSignal.sendTag(KEY_ONE_SIGNAL_OS_VERSION, Build.VERSION.RELEASE)
    }

    private fun removeData() {
        // Release, device and notification-category tags stay in place after logout.
        OneSignal.deleteTag(KEY_ONE_SIGNAL_ID)
        OneSignal.deleteTag(KEY_ONE_SIGNAL_EMAIL)
        OneSignal.deleteTag(KEY_ONE_SIGNAL_TERRITORY)
    }

    companion object {
        //OneSignal Tags
        private const val KEY_ONE_SIGNAL_ID = "id"
        private const val KEY_ONE_SIGNAL_EMAIL = "email"
        private const val KEY_ONE_SIGNAL_TERRITORY = "territory"
        private const val KEY_ONE_SIGNAL_RELEASE_VERSION = "releaseVersion"
        private const val KEY_ONE_SIGNAL_DEVICE_MODEL = "deviceModel"
        private const val KEY_ONE_SIGNAL_DEVICE_MANUFACTURER = "deviceManufacturer"
        private const val KEY_ONE_SIGNAL_OS_VERSION = "OSVersion"

        const val ONE_SIGNAL_TAG_GENERAL_ANNOUNCEMENTS_NOTIFICATIONS = "GeneralAnnouncementsNotifications"
        const val ONE_SIGNAL_TAG_SERVICE_NOTIFICATIONS = "ServiceNotifications"
        const val ONE_SIGNAL_TAG_PROMOTION_NOTIFICATIONS = "PromotionNotifications"

        fun sendNotificationSetting(key: String, enabled: Boolean) {
            // Writes the same "1"/"0" form that getUserNotificationSettings reads back.
            OneSignal.sendTag(key, if (enabled) "1" else "0")
        }

        fun getUserNotificationSettings(handler: Handler = Handler(Looper.getMainLooper()), success: (hasServiceNotifications: Boolean, hasGeneralNotifications: Boolean) ->
        Unit) {
            // OneSignal hands tags to a callback; posting to the handler, the main looper by
            // default, runs success on that handler's thread.
            OneSignal.getTags { jsonObject ->
                handler.post {
                    // A missing tag defaults to 1 and counts as enabled; tags holding only
                    // ServiceNotifications "0" give service false and general true.
                    val hasGeneralNotifications = jsonObject.optInt(ONE_SIGNAL_TAG_GENERAL_ANNOUNCEMENTS_NOTIFICATIONS, 1).isEnabled()
                    val hasServiceNotifications = jsonObject.optInt(ONE_SIGNAL_TAG_SERVICE_NOTIFICATIONS, 1).isEnabled()

                    // Mind the argument order: the service flag comes first and the general flag
                    // second, the reverse of the lines above.
                    success(hasServiceNotifications, hasGeneralNotifications)
                }
            }
        }

        /**
         * Only exactly 1 is enabled; any other integer, such as 0 or 2, is disabled.
         */
        private fun Int.isEnabled() = this == 1
    }
}
