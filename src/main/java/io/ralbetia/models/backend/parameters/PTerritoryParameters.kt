package io.ralbetia.models.backend.parameters

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.backend.parameters.modules.Modules
import io.ralbetia.models.frontend.PModel
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

// A string of the object, or null when the key is absent or null (optString would give "null").
private fun JSONObject.stringOrNull(key: String): String? = if (isNull(key)) null else optString(key)

/**
 * The parameters of one territory, read from the backend's territory object. Each section is built
 * from its part of that object (a missing section gives its defaults: disabled features, empty
 * texts), so the Parcel form carries the JSON and the read errors, and is rebuilt from them.
 */
class PTerritoryParameters : PModel, Parcelable {
    override var json: JSONObject = JSONObject()
    override var id: Int = -1
    override var errorOnReadable: HashMap<String, String> = HashMap()

    var territoryKey: String = ""
    var territoryTags: List<String> = listOf()
    var geography = Geography(JSONObject())
    var paymentFeatures = PaymentFeatures(JSONObject())
    var bookingFeatures = BookingFeatures(JSONObject())
    var extras: Modules? = null
    var zoneInfos = ZoneInfos(JSONObject())

    /** No territory is chosen: the default parameters, or a territory without a key. */
    val isTerritoryKeyNull: Boolean get() = territoryKey.isEmpty()

    constructor()

    constructor(json: JSONObject) : this() {
        this.json = json
        id = json.optInt("id", -1)
        territoryKey = json.stringOrNull("territory_key") ?: ""
        territoryTags = json.optJSONArray("territory_tags")?.let { tags -> (0 until tags.length()).map { tags.optString(it) } } ?: listOf()
        // A section that is not an object is recorded and read as an empty one.
        fun section(key: String): JSONObject? = json.optJSONObject(key).also { if (it == null && !json.isNull(key)) errorOnReadable[key] = "$key is not an object" }
        geography = Geography(section("geography") ?: JSONObject())
        paymentFeatures = PaymentFeatures(section("payment_features") ?: JSONObject())
        bookingFeatures = BookingFeatures(section("booking_features") ?: JSONObject())
        extras = Modules(section("extras"))
        zoneInfos = ZoneInfos(section("zone_infos") ?: JSONObject())
    }

    constructor(parcel: Parcel) : this(JSONObject(parcel.readString() ?: "{}")) {
        errorOnReadable.clear()
        // The error map: a count, then the key and value pairs.
        repeat(parcel.readInt()) {
            val key = parcel.readString() ?: return@repeat
            errorOnReadable[key] = parcel.readString() ?: return@repeat
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
        parcel.writeInt(errorOnReadable.size)
        errorOnReadable.forEach { parcel.writeString(it.key); parcel.writeString(it.value) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PTerritoryParameters> {
        override fun createFromParcel(parcel: Parcel): PTerritoryParameters = PTerritoryParameters(parcel)
        override fun newArray(size: Int): Array<PTerritoryParameters?> = arrayOfNulls(size)
    }

    class Geography(json: JSONObject) {
        val areaName: String = json.stringOrNull("area_name") ?: ""
        val defaultLat: Double = json.optDouble("default_lat", 0.0)
        val defaultLng: Double = json.optDouble("default_lng", 0.0)
    }

    /** Payment on the whole ("enabled"), then each way to pay. */
    class PaymentFeatures(json: JSONObject) : PServerParameters.Feature(json) {
        val currency: String = json.stringOrNull("currency") ?: ""
        val credit = PServerParameters.Feature(json.optJSONObject("credit"))
        val promoCode = PServerParameters.Feature(json.optJSONObject("promo_code"))
        val creditCard = CreditCard(json.optJSONObject("credit_card"))
        val onBoard = OnBoard(json.optJSONObject("on_board"))
        val referral = Referral(json.optJSONObject("referral"))
        val ticketing = PServerParameters.Feature(json.optJSONObject("ticketing"))
    }

    class CreditCard(json: JSONObject?) : PServerParameters.Feature(json)

    class OnBoard(json: JSONObject?) : PServerParameters.Feature(json) {
        /** A page telling how to pay on board; null when the territory has none. */
        val payment_info_url: String? = json?.stringOrNull("payment_info_url")
    }

    class Referral(json: JSONObject?) : PServerParameters.Feature(json) {
        /** What the sponsor is given when a referred customer joins. */
        val sponsorBalance: Int = json?.optInt("sponsor_balance", 0) ?: 0
    }

    class BookingFeatures(json: JSONObject) {
        val maxSeatsInBus: Int = json.optInt("max_seats_in_bus", 10)
        val maxBookingDay: Int = json.optInt("max_booking_day", 30)
        val multidate = PServerParameters.Feature(json.optJSONObject("multidate"))
        val changeBookingSeat = PServerParameters.Feature(json.optJSONObject("change_booking_seat"))
        val commentBooking = PServerParameters.Feature(json.optJSONObject("comment_booking"))
    }

    class ZoneInfos(json: JSONObject) {
        val schedulesDocumentationUrl: String? = json.stringOrNull("schedules_documentation_url")
        val serviceDesignDocumentationUrl: String? = json.stringOrNull("service_design_documentation_url")
        val serviceInfoDocumentationUrl: String? = json.stringOrNull("service_info_documentation_url")
        val linesInfoURL: String? = json.stringOrNull("lines_info_url")
    }
}

/**
 * Compares calendar days as formatted in the default time zone, so two instants hours apart can
 * still match.
 */
fun Date.isSameDay(from: Date): Boolean {
    val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
    return simpleDateFormat.format(this) == simpleDateFormat.format(from)
}

fun compareDateDays(from: Date, to: Date): Boolean {
    val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
    return simpleDateFormat.format(from) == simpleDateFormat.format(to)
}

fun List<Date>.containsDay(of: Date): Boolean {
    for (d in this) {
        if (d.isSameDay(of))
            return true
    }
    return false
}

/**
 * True when any date in between falls on the same calendar day as and; an empty list gives false.
 */
fun compareDays(between: List<Date>, and: Date): Boolean {
    for (d in between) {
        if (compareDateDays(d, and))
            return true
    }
    return false
}

/**
 * Keeps dates at or after now, so earlier times of today are dropped.
 */
fun List<Date>.futuresOnly(): List<Date> {
    val futures = arrayListOf<Date>()
    for (d in this) {
        if (d >= Date())
            futures.add(d)
    }
    return futures
}

/**
 * Keeps dates less than one whole day before now, and later ones; older dates are dropped.
 */
fun excludePastDays(from: List<Date>): List<Date> {
    val futureDates = arrayListOf<Date>()
    for (d in from) {
        val difference = TimeUnit.DAYS.convert(d.time - Date().time, TimeUnit.MILLISECONDS)
        if (difference >= 0)
            futureDates.add(d)
    }
    return futureDates
}

/**
 * Whole days between the two dates, truncated and unsigned; 36 hours apart gives 1.
 */
fun getDaysDifference(date1: Date, date2: Date): Long {
    val diffTime = Math.abs(date2.time - date1.time)
    return TimeUnit.DAYS.convert(diffTime, TimeUnit.MILLISECONDS)
}
