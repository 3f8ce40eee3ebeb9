// Stand-in for Amplitude's Android SDK 2.x (com.amplitude.api), not served by Maven: an analytics
// client that keeps the user properties and the logged events in memory instead of uploading them.
package com.amplitude.api

import android.content.Context
import org.json.JSONObject

object Amplitude {
    private val instances = HashMap<String, AmplitudeClient>()

    @JvmStatic
    fun getInstance(): AmplitudeClient = getInstance("\$default_instance")

    @JvmStatic
    fun getInstance(instance: String): AmplitudeClient = synchronized(instances) { instances.getOrPut(instance) { AmplitudeClient() } }
}

class AmplitudeClient {
    var apiKey: String? = null
        private set
    val userProperties = JSONObject()
    val events = ArrayList<Pair<String, JSONObject?>>()

    /**
     * The context is ignored here; the real client uses it for its local event storage and
     * uploads.
     */
    fun initialize(context: Context, apiKey: String): AmplitudeClient = apply { this.apiKey = apiKey }

    fun identify(identify: Identify) {
        identify.properties.keys().forEach { userProperties.put(it, identify.properties.get(it)) }
    }

    fun logEvent(eventType: String, eventProperties: JSONObject? = null) {
        events.add(Pair(eventType, eventProperties))
    }
}

class Identify {
    internal val properties = JSONObject()

    fun set(property: String, value: String): Identify = apply { properties.put(property, value) }
}
