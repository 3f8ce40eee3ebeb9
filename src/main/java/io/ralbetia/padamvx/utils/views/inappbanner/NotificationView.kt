/*
 * Builds an in-app marketing banner from a PMarketingEvent. It inflates the notification layout
 * into the given parent as soon as it is constructed and logs an appear event. It then styles the
 * background, title, description and icon according to the event's notification type. The two
 * contrasted colors computed in init are shared by the text and default-icon helpers, so they must
 * be set before initView runs. Closing is only reported: the close button logs a click and hands
 * control to the delegate, which decides what happens to the banner.
 */
package io.ralbetia.padamvx.utils.views.inappbanner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.squareup.picasso.Picasso

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.models.backend.EventType
import io.ralbetia.models.backend.PMarketingEvent
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.managers.interfaces.PMarketingEventNotificationDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.stringTag
import kotlinx.android.synthetic.main.view_notification.view.*

class NotificationView(context: Context,
                       parent: ViewGroup,
                       event: PMarketingEvent,
                       private val notificationViewListener: PMarketingEventNotificationDelegate,
                       private val parentScreenName: String) {

    val VIEW_NAME = PVXAnalyticsManager.View.BANNER.rawValue()
    // Localized label of the event type, sent as the TYPE value of the appear event; the when has
    // no else branch, so a new EventType constant needs a branch here and in every other when
    // below.
    val NOTIFICATION_TYPE = when (event.notificationType) {
        EventType.INFORMATION -> context.getString(R.string.INFO)
        EventType.PROMOTION -> context.getString(R.string.PROMOTION)
        EventType.ALERT -> context.getString(R.string.ALERT)
    }

    // Inflated during property initialization, before init runs, because the color lookups and
    // every init helper read mView.context.
    private val mView: View = LayoutInflater.from(context).inflate(R.layout.view_notification, parent, true)

    private val accessibleColorPromo: Int
    private val accessibleColorAlert: Int

    // The property initializers above run first, so VIEW_NAME, NOTIFICATION_TYPE and mView are
    // ready here; the colors are assigned before initView because setTextColor and setDefaultIcon
    // read them.
    init {
        accessibleColorPromo = PUIKitToolbox.determineContrastedColor(ContextCompat.getColor(mView.context, R.color.colorPrimary))
        accessibleColorAlert = PUIKitToolbox.determineContrastedColor(ContextCompat.getColor(mView.context, R.color.colorWarning))

        initView(event)
    }

    /**
     * Init general view
     */
    private fun initView(event: PMarketingEvent) {
        // Logs the appear event once per constructed banner, for example with from set to
        // parentScreenName and type set to the PROMOTION label for a promotion event.
        Ralbetia.analyticsManager?.track(VIEW_NAME, PAnalyticsManager.EventType.APPEAR, hashMapOf(PAnalyticsManager.DataType.FROM.content to parentScreenName, PAnalyticsManager.DataType.TYPE.content to NOTIFICATION_TYPE))

        initInAppBannerBackground(event.notificationType)
        initInAppBannerTitle(event.shortTitle, event.notificationType)
        initInAppBannerDescription(event.shortText, event.notificationType)
        initInAppBannerIcon(event.notificationType, event.shortImageUrl)
        initCloseButton()
    }

    /**
     * Init color background according to notification type
     */
    private fun initInAppBannerBackground(notificationType: EventType) {
        val background = when (notificationType) {
            EventType.INFORMATION -> R.drawable.ralbetia_banner_information
            EventType.PROMOTION -> R.drawable.ralbetia_banner_promotion
            EventType.ALERT -> R.drawable.ralbetia_banner_alert
        }
        mView.background = ContextCompat.getDrawable(mView.context, background)
    }

    // Information text stays black, while promotion and alert text use the colors derived in init
    // from colorPrimary and colorWarning.
    private fun setTextColor(text: TextView, eventType: EventType) {
        val textColor = when (eventType) {
            EventType.INFORMATION -> ContextCompat.getColor(mView.context, android.R.color.black)
            EventType.PROMOTION -> accessibleColorPromo
            EventType.ALERT -> accessibleColorAlert
        }
        text.setTextColor(textColor)
    }

    private fun initInAppBannerTitle(shortTitle: String, eventType: EventType) {
        mView.tv_in_app_banner_title.setBoldText()
        mView.tv_in_app_banner_title.textSize = 16f
        // Black is set first, but the setTextColor call at the end decides the final color by
        // event type.
        mView.tv_in_app_banner_title.setTextColor(ContextCompat.getColor(mView.context, android.R.color.black))
        mView.tv_in_app_banner_title.text = shortTitle
        setTextColor(mView.tv_in_app_banner_title, eventType)
    }

    private fun initInAppBannerDescription(shortText: String, eventType: EventType) {
        mView.tv_in_app_banner_description.text = shortText
        setTextColor(mView.tv_in_app_banner_description, eventType)
    }

    private fun initInAppBannerIcon(notificationType: EventType, imageUrl: String?) {
        // A non-empty URL is loaded by Picasso into the icon view; a null or empty URL falls back
        // to a tinted bundled icon that matches the type.
        if (!imageUrl.isNullOrEmpty()) {
            Picasso.get().load(imageUrl).into(mView.imageView_icon)
        } else {
            setDefaultIcon(notificationType)
        }
    }

    private fun setDefaultIcon(notificationType: EventType) {
        val icon = when (notificationType) {
            EventType.INFORMATION -> Toolbox.tint(mView.context, R.drawable.ic_banner_information, android.R.color.black)
            // The drawable lookup is asserted non-null, so a missing resource throws here.
            EventType.PROMOTION -> PUIKitToolbox.tintWithColor(mView.context, ContextCompat.getDrawable(mView.context, R.drawable.ic_banner_promotion)!!, accessibleColorPromo)
            EventType.ALERT -> PUIKitToolbox.tintWithColor(mView.context, ContextCompat.getDrawable(mView.context, R.drawable.ic_banner_alert)!!, accessibleColorAlert)
        }
        mView.imageView_icon.setImageDrawable(icon)
    }

    private fun initCloseButton() {
        val drawable = Toolbox.tint(mView.context, R.drawable.ic_delete_empty_cross, R.color.colorText)
        mView.imageView_notification_close.setImageDrawable(drawable)

        manageOnClickCloseButton()
    }

    private fun manageOnClickCloseButton() {
        // The click logs the clicked view's tag and then notifies the delegate; this class never
        // removes the banner itself.
        mView.imageView_notification_close.setOnClickListener { v ->
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, v.stringTag())
            notificationViewListener.onClickCloseBanner()
        }
    }
}
