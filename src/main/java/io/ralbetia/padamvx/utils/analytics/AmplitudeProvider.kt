/*
 * Sends analytics events to Amplitude. The init block binds client to the shared Amplitude
 * instance with the key below. The identity setters store brand and territory as user properties
 * through Identify, and track logs each event with its data map.
 */
package io.ralbetia.padamvx.utils.analytics

import android.content.Context

import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.amplitude.api.Identify

import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.analytics.PAnalyticsProvider

import java.util.HashMap

import org.json.JSONObject

class AmplitudeProvider(context: Context) : PAnalyticsProvider {

    var client: AmplitudeClient

    private val amplitudeAPIKey = "YOUR_AMPLITUDE_API_KEY"

    init {
        client = Amplitude.getInstance().initialize(context, amplitudeAPIKey)
    }

    override fun setBrandIdentity(brandIdentity: String) {
        val identify = Identify().set(PAnalyticsManager.IdentityType.BRAND.content, brandIdentity)
        client.identify(identify)
    }

    override fun setTerritoryIdentity(territoryIdentity: String, brandIdentity: String) {
        val identify = Identify()
        identify.set(PAnalyticsManager.IdentityType.BRAND.content, brandIdentity)
        // Both properties go into one Identify, so a single identify call sends them together.
        identify.set(PAnalyticsManager.IdentityType.TERRITORY.content, territoryIdentity)
        client.identify(identify)
    }

    override fun track(event: String, eventType: PAnalyticsManager.EventType, datas: HashMap<String, Any>) {
        // eventType is not used here, and the map is copied into a JSONObject that becomes the
        // event properties.
        client.logEvent(event,JSONObject(datas.toMap()))
    }

}
