/*
 * Sends analytics events to Mixpanel. The client is fetched once in init, and track forwards each
 * event with its data map converted to JSON properties.
 */
package io.ralbetia.padamvx.utils.analytics

import android.content.Context

import com.mixpanel.android.mpmetrics.MixpanelAPI

import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.analytics.PAnalyticsProvider

import java.util.HashMap

import org.json.JSONObject

class MixpanelProvider(context: Context) : PAnalyticsProvider {

    var client: MixpanelAPI

    private var mixPanelAPIToken = "YOUR_MIXPANEL_TOKEN"

    init {
        client = MixpanelAPI.getInstance(context, mixPanelAPIToken, false)
    }

    /**
     * Brand and territory identity calls are accepted but do nothing for this provider.
     */
    override fun setBrandIdentity(brandIdentity: String) {
    }

    override fun setTerritoryIdentity(territoryIdentity: String, brandIdentity: String) {
    }

    override fun track(event: String, eventType: PAnalyticsManager.EventType, datas: HashMap<String, Any>) {
        client.track(event, JSONObject(datas.toMap()))
    }
}
