// Stand-in for the OneSignal push SDK (com.onesignal, 4.x API): the push service is a host that
// can't be reached here. Only the members the app calls; tags are kept in memory and read back by
// getTags, and a test can hand an opened notification to the handler the app set.
package com.onesignal

import android.content.Context
import org.json.JSONObject

object OneSignal {
    interface OSNotificationOpenedHandler { fun notificationOpened(result: OSNotificationOpenedResult?) }
    interface OSRemoteNotificationReceivedHandler { fun remoteNotificationReceived(context: Context?, notificationReceivedEvent: OSNotificationReceivedEvent?) }
    fun interface OSGetTagsHandler { fun tagsAvailable(tags: JSONObject) }

    private val tags = JSONObject()
    var appId: String? = null
        private set
    var email: String? = null
        private set
    var openedHandler: OSNotificationOpenedHandler? = null
        private set

    @JvmStatic fun initWithContext(context: Context) {}
    @JvmStatic fun setAppId(id: String) { appId = id }
    @JvmStatic fun setEmail(email: String) { this.email = email }
    @JvmStatic fun setNotificationOpenedHandler(handler: OSNotificationOpenedHandler?) { openedHandler = handler }
    @JvmStatic fun sendTag(key: String, value: String?) { synchronized(tags) { tags.put(key, value) } }
    @JvmStatic fun deleteTag(key: String) { synchronized(tags) { tags.remove(key) } }
    /**
     * This answers at once on the caller's thread from the in-memory tags, while the SDK fetches
     * them from its server and answers later, off the main thread.
     */
    @JvmStatic fun getTags(handler: OSGetTagsHandler) { handler.tagsAvailable(synchronized(tags) { JSONObject(tags.toString()) }) }
}

class OSNotification(val additionalData: JSONObject?)
class OSNotificationOpenedResult(val notification: OSNotification)
class OSNotificationReceivedEvent(val notification: OSNotification)
