/*
 * Receiver to which PAnalyticsManager forwards tracked events, brand identity, and territory
 * identity paired with brand.
 */
package io.ralbetia.managers.analytics

interface PAnalyticsProvider {
    fun track(
        event: String,
        eventType: PAnalyticsManager.EventType,
        datas: HashMap<String, Any> = hashMapOf()
    )

    fun setBrandIdentity(brandIdentity: String)

    fun setTerritoryIdentity(territoryIdentity: String, brandIdentity: String)
}
