/*
 * Shows at most one in-app marketing banner per manager instance inside a host ViewGroup and
 * handles taps on it. set supplies the container and screen name and registers with the marketing
 * event service. Incoming events are checked against stored shown IDs, then a view matching the
 * event's notification type is built, its ID is recorded and the container click is wired. Taps
 * use the event kept in mEvent to navigate to a full page or open a browser intent.
 */
package io.ralbetia.padamvx.managers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.ActionType
import io.ralbetia.models.backend.EventType
import io.ralbetia.models.backend.PMarketingEvent
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.managers.interfaces.PMarketingEventNotificationDelegate
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.utils.views.inappbanner.NotificationAlertView
import io.ralbetia.padamvx.utils.views.inappbanner.NotificationInformationView
import io.ralbetia.padamvx.utils.views.inappbanner.NotificationPromotionView
import io.ralbetia.services.PMarketingEventServiceDelegate
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class PMarketingEventManager(private val context: Activity) : PMarketingEventServiceDelegate, PMarketingEventNotificationDelegate {

    companion object {
        private const val EXTRA_MARKETING_EVENT = "extra-marketing-event"
    }

    /**
     * Set on the first banner and never reset, so one manager shows a single banner for its whole
     * lifetime.
     */
    private var alreadyShownNotification: Boolean = false
    private var mEvent: PMarketingEvent? = null
    /**
     * Both lateinit fields are filled by set, so set must run before any event arrives; reading
     * mView or parentScreenName earlier throws.
     */
    private lateinit var parentScreenName: String
    private lateinit var mView: ViewGroup

    override fun onMarketingEventReceived(events: ArrayList<PMarketingEvent>) {
        App.ralbetiaStorage.saveShownMarketingEvents(events)
        val shownEvents = getShownNotifications()
        if (!alreadyShownNotification) {
            // Only the first received event is considered
            for (event in events) {
                // Because of the break below, an already shown first event means nothing is
                // displayed, even if later events in the list are new.
                if (shownEvents == null) {
                    showNotificationBanner(event)
                } else {
                    if (!alreadyShownBefore(shownEvents, event)) {
                        showNotificationBanner(event)
                    }
                }
                break
            }
        }
    }

    override fun onMarketingEventFailure(error: String) {
    }

    override fun onClickNotificationView() {
        mEvent?.let {
            when (it.actionType) {
                ActionType.FULL_PAGE -> openFullPage()
                ActionType.URL -> openExternalUrl(it.actionUrl)
                else -> {
                }
            }
        }
    }

    override fun onClickCloseBanner() =
        removeNotificationView()

    fun set(view: ViewGroup, parentScreenName: String) {
        this.mView = view
        this.parentScreenName = parentScreenName
        Ralbetia.marketingEventService.set(this)
        getShownNotifications()
    }

    private fun getShownNotifications(): ArrayList<Int>? = App.ralbetiaStorage.alreadyShownNotifications

    private fun showNotificationBanner(event: PMarketingEvent) {
        mView.show()
        // mEvent must be assigned before saveNotificationAppeared, which reads it with !!. A
        // notification type other than the three listed still shows the empty container and is
        // still recorded as shown.
        mEvent = event
        when (event.notificationType) {
            EventType.INFORMATION -> NotificationInformationView(context, mView, event, this@PMarketingEventManager, parentScreenName)

            EventType.PROMOTION -> NotificationPromotionView(context, mView, event, this@PMarketingEventManager, parentScreenName)
            EventType.ALERT -> NotificationAlertView(context, mView, event, this@PMarketingEventManager, parentScreenName)
            else -> {
            }
        }
        setNotificationAppeared()
        saveNotificationAppeared()
        manageOnClickNotificationView()
    }

    private fun manageOnClickNotificationView() {
        mEvent?.also {
            when (it.actionType) {
                // IN_APP_LINK gets a listener, but onClickNotificationView has no branch for it,
                // so that tap only removes the banner.
                ActionType.FULL_PAGE, ActionType.IN_APP_LINK, ActionType.URL ->
                    mView.setOnClickListener {
                        onClickNotificationView()
                        removeNotificationView()
                    }
                else -> {
                }
            }
        }
    }

    private fun setNotificationAppeared() {
        alreadyShownNotification = true
    }

    private fun saveNotificationAppeared() {
        App.ralbetiaStorage.saveShownMarketingEvent(mEvent!!.id)
    }

    private fun alreadyShownBefore(shownEvents: ArrayList<Int>, event: PMarketingEvent): Boolean =
        shownEvents.contains(event.id)

    private fun removeNotificationView() {
        mView.remove()
    }

    private fun openExternalUrl(externalUrl: String?) {
        // A null URL does nothing; otherwise the ACTION_VIEW intent lets the system pick an app
        // that handles the URI.
        if (mEvent != null && externalUrl != null) {
            val uri = Uri.parse(externalUrl)
            val startBrowserIntent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(startBrowserIntent)
        }
    }

    private fun openFullPage() =
        if (mEvent != null) {
            // The full event object goes to the notificationFullPage node under
            // EXTRA_MARKETING_EVENT.
            val data = HashMap<String, Any>()
            data[EXTRA_MARKETING_EVENT] = mEvent!!

            context.navigateTo(Nodes.notificationFullPage, data)
        } else {
        }

}
