/*
 * Sends analytics events to every provider passed to the constructor and echoes each tracked event
 * to the debug log. Brand identity is stored and forwarded; territory identity is only forwarded,
 * paired with the stored brand. While isEnable is false, track and trackClic do nothing. trackClic
 * builds a data map and routes it through track, which adds the event type under the key Event.
 * The class is abstract and leaves onTerritoryChange to subclasses.
 */
package io.ralbetia.managers.analytics

import android.util.Log
import io.ralbetia.interfaces.TerritoryListenerDelegate

abstract class PAnalyticsManager(vararg val providers : PAnalyticsProvider) : TerritoryListenerDelegate {

    lateinit var brandIdentity: String

    var isEnable = true

    fun changeBrandIdentity(brandIdentity: String) {
        this.brandIdentity = brandIdentity
        providers.forEach { it.setBrandIdentity(brandIdentity) }
    }

    /**
     * Reads the lateinit brandIdentity, so changeBrandIdentity must have run first or this throws
     * UninitializedPropertyAccessException.
     */
    fun changeTerritoryIdentity(territoryIdentity: String) {
        providers.forEach { it.setTerritoryIdentity(territoryIdentity, brandIdentity) }
    }

    open fun track(
        event: String,
        eventType: EventType,
        datas: HashMap<String, Any> = hashMapOf()
    ) {
        if (isEnable) {
            // Writes into the caller's map, so a map passed in keeps the Event entry after the
            // call.
            datas["Event"] = eventType.content
            providers.forEach { it.track(event, eventType, datas) }
            log(event, datas)
        }
    }

    fun log(event: String, datas: HashMap<String, Any> = hashMapOf()) {
        var print = ""

        datas.forEach {
            // Each entry becomes a line such as "- ITEM : value"; keys are uppercased only in this
            // output, not in the map.
            print += "- ${it.key.uppercase()} : ${it.value}\n"
        }
        Log.d(
            "ANALYTICS",
            " \n-------------- Analytics tracking ---------------\nCategory : $event\nData :\n $print---------------------------------------------------"
        )
    }

    fun trackClic(
        event: String,
        fieldTag: String,
        dataType: DataType? = null,
        data: String? = null
    ) {
        if (isEnable) {
            val hashMap: HashMap<String, Any> = hashMapOf()
            // The optional entry is added only when both dataType and data are non-null.
            dataType?.let { type ->
                data?.let { dt ->
                    hashMap[type.content] = dt
                }
            }
            // Written after the optional entry, so passing dataType CLIC has its data overwritten
            // by fieldTag.
            hashMap[DataType.CLIC.content] = fieldTag
            track(event, EventType.CLIC, hashMap)
        }
    }

    enum class IdentityType(val content: String) {
        BRAND("Brand"),
        TERRITORY("Territory");
    }

    enum class EventType(val content: String) {
        CLIC("Clic"),
        APPEAR("Appear"),
        SELECT("Select"),
        DRAG("Drag"),
        SCROLL("Scroll"),
        REQUEST("Request"),
        RESPONSE("Response");
    }

    enum class DataType(val content: String) {
        CLIC("Clic"),
        INDEX("Index"),
        ITEM("Item"),
        FROM("From"),
        TYPE("Type"),
        SUCCESS("Success"),
        ERROR("Error");
    }

    enum class APICall(val content: String) {
        SEARCH_RIDE("Search-Ride"),
        SIGNUP("Sign-Up"),
        SIGNIN("Sign-In"),
        BOOKING("Booking");

        /**
         * For example, SEARCH_RIDE yields "apicall_Search-Ride".
         */
        fun rawValue(): String {
            return "apicall_$content"
        }
    }
}
