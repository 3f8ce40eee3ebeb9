/*
 * At construction, inflates the promotion notification layout directly into the given parent. It
 * then looks up block_notification_promotion_view and passes it, with the event, listener and
 * screen name, to a new NotificationView. That instance is not stored afterwards.
 */
package io.ralbetia.padamvx.utils.views.inappbanner

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import io.ralbetia.models.backend.PMarketingEvent
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.interfaces.PMarketingEventNotificationDelegate

class NotificationPromotionView(
    context: Context,
    parent: ViewGroup,
    event: PMarketingEvent,
    notificationViewListener: PMarketingEventNotificationDelegate,
    private val parentScreenName: String
) {

    /**
     * With attachToRoot true, inflate returns the parent itself, so lookups on mView search the
     * parent's whole tree. Because this is declared before init, it is already set when initView
     * runs.
     */
    private val mView = LayoutInflater.from(context).inflate(R.layout.view_notification_promotion, parent, true)

    init {
        initView(context, event, notificationViewListener)
    }

    // ***********************************************************************************
    // Init methods

    private fun initView(
        context: Context,
        event: PMarketingEvent,
        notificationViewListener: PMarketingEventNotificationDelegate
    ) {
        val viewGroup = mView.findViewById<ConstraintLayout>(R.id.block_notification_promotion_view)
        NotificationView(context, viewGroup, event, notificationViewListener, parentScreenName)
    }
}
