/*
 * Builds a ride proposition from a server JSON object and carries it between Android components as
 * a Parcelable. The JSON constructor reads fields in a fixed order and returns at the first
 * required field that is absent, null or malformed, so every later field keeps its -1 or empty
 * default. Many of those read failures are stored by key in errorOnReadable. Trip and bus
 * durations are derived from the parsed pickup and dropoff times. writeToParcel and the Parcel
 * constructor must write and read the same fields in the same order, and CREATOR links Parcel
 * reading to that constructor.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.models.frontend.toDate
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.Minutes
import org.json.JSONException
import org.json.JSONObject

open class PDRTProposition : PRideProposition {
    /**
     * Maps a JSON key to the text of the exception raised while reading it. Failures of price,
     * initial_price, discount and ride_id are not stored here. The map travels through the parcel
     * as well.
     */
    override var errorOnReadable = HashMap<String, String>()
    override var json: JSONObject = JSONObject()
    /**
     * Here and in the fields below, -1 means the value was never read, either because parsing
     * stopped before reaching it or because it was absent.
     */
    override var id: Int = -1
    override var pickupNode: PNode = PNode()
    override var dropoffNode: PNode = PNode()
    override var pickupDateTime: Date = Date()
    override var dropoffDateTime: Date = Date()
    // The parcel and the durations read the pickup under this name: the same time as pickupDateTime
    var pickupTime: Date get() = pickupDateTime; set(value) { pickupDateTime = value }
    /**
     * The raw pickup string as received. It is parceled next to the parsed Date so both come back
     * after unparceling.
     */
    private var pickupDate = ""
    private var dropoffDate = ""
    var pickupWalkingTime: Int = -1
    var dropoffWalkingTime: Int = -1
    var price: Double = -1.0
    var initialPrice: Double = -1.0
    var unitInitialPrice: Double = -1.0
    var discountPercent: Double = -1.0
    // The travel time read under this name: the same minutes as tripDuration
    override var duration: Int get() = tripDuration; set(value) { tripDuration = value }
    var rideId: Int = -1
    var tripDuration: Int = -1
    var busDuration = -1
    /**
     * Filled only when "discount_info" is present and parsing reaches it, after discount.
     */
    var reductionsInfo: List<PReductionInfo> = ArrayList()
    /** The reductions the price was last computed with. */
    var inner_reductions: List<PRidePropositionReduction> = ArrayList()

    /**
     * Whole minutes between the two dates, counted by Joda-Time with any partial minute dropped.
     * It is negative when the end comes before the start. For example, 08:00:00 to 08:45:59 gives
     * 45.
     */
    private fun getDuration(startDuration: Date, endDuration: Date): Int {
        return Minutes.minutesBetween(DateTime(startDuration), DateTime(endDuration)).minutes
    }

    constructor() : super()

    constructor(json: JSONObject) : this() {
        // Any JSONException that escapes the per-field catches is printed here. The object then
        // keeps whatever fields were set before it.
        try {
            this.json = json
            val id = try {
                if (json.isNull("id")) null else json.getInt("id")
            } catch (e: JSONException) {
                errorOnReadable["id"] = e.toString()
                null
            }
            // Without an id nothing else is read, and only json is set.
            if (id == null) return
            this.id = id

            val pickupNodeJson = try {
                if (json.isNull("pickup_node")) null else json.getJSONObject("pickup_node")
            } catch (e: JSONException) {
                errorOnReadable["pickup_node"] = e.toString()
                null
            }
            // A missing or malformed node object does not stop parsing. The node is built from an
            // empty JSONObject instead.
            pickupNode = PNode(pickupNodeJson ?: JSONObject())

            val dropoffNodeJson = try {
                if (json.isNull("dropoff_node")) null else json.getJSONObject("dropoff_node")
            } catch (e: JSONException) {
                errorOnReadable["dropoff_node"] = e.toString()
                null
            }
            dropoffNode = PNode(dropoffNodeJson ?: JSONObject())

            val pickupTimeStr = try {
                if (json.isNull("pickup_time")) null else json.getString("pickup_time")
            } catch (e: JSONException) {
                errorOnReadable["pickup_time"] = e.toString()
                null
            }
            pickupDate = pickupTimeStr ?: ""
            // A string toDate can't parse throws IllegalArgumentException here. It is recorded and
            // parsing stops.
            pickupDateTime = try {
                toDate(pickupDate)
            } catch (e: IllegalArgumentException) {
                errorOnReadable["pickup_time"] = e.toString()
                null
            } ?: return

            val dropoffTimeStr = try {
                if (json.isNull("dropoff_time")) null else json.getString("dropoff_time")
            } catch (e: JSONException) {
                errorOnReadable["dropoff_time"] = e.toString()
                null
            }
            dropoffDate = dropoffTimeStr ?: ""
            // The dropoff time follows the same rule as the pickup time. A parse failure is
            // recorded and all later fields stay at their defaults.
            dropoffDateTime = try {
                toDate(dropoffDate)
            } catch (e: IllegalArgumentException) {
                errorOnReadable["dropoff_time"] = e.toString()
                null
            } ?: return

            val pickupWalkingTime = try {
                if (json.isNull("pickup_walking_time")) null else json.getInt("pickup_walking_time")
            } catch (e: JSONException) {
                errorOnReadable["pickup_walking_time"] = e.toString()
                null
            }
            // Stopping here leaves tripDuration and busDuration at -1, because they are computed
            // only after both walking times are read.
            if (pickupWalkingTime == null) return
            this.pickupWalkingTime = pickupWalkingTime

            val dropoffWalkingTime = try {
                if (json.isNull("dropoff_walking_time")) null else json.getInt("dropoff_walking_time")
            } catch (e: JSONException) {
                errorOnReadable["dropoff_walking_time"] = e.toString()
                null
            }
            if (dropoffWalkingTime == null) return
            this.dropoffWalkingTime = dropoffWalkingTime

            // Computed from pickupTime, which is pickupDateTime. For example, pickup 08:00,
            // dropoff 08:30 and walking times of 5 and 7 give tripDuration 30 and busDuration 30 +
            // 12 = 42.
            this.tripDuration = getDuration(pickupTime, this.dropoffDateTime)
            this.busDuration = getDuration(pickupTime, this.dropoffDateTime) +
                    (this.pickupWalkingTime + this.dropoffWalkingTime)

            // A failure here returns without any entry in errorOnReadable. initialPrice, discount,
            // the reductions and rideId then keep their defaults.
            val priceJS = try {
                if (json.isNull("price")) null else json.getDouble("price")
            } catch (e: JSONException) {
                null
            }
            if (priceJS == null) return
            price = priceJS

            val initialPriceJS = try {
                if (json.isNull("initial_price")) null else json.getDouble("initial_price")
            } catch (e: JSONException) {
                null
            }
            if (initialPriceJS == null) return
            initialPrice = initialPriceJS

            // Optional field: a read failure is recorded, but the value falls back to -1.0 and
            // parsing goes on.
            unitInitialPrice = try {
                if (json.isNull("initial_unit_price")) null else json.getDouble("initial_unit_price")
            } catch (e: JSONException) {
                errorOnReadable["initial_unit_price"] = e.toString()
                null
            } ?: -1.0

            val discount = try {
                if (json.isNull("discount")) null else json.getDouble("discount")
            } catch (e: JSONException) {
                null
            }
            // Without a discount, the reductions list and rideId are not read.
            if (discount == null) return

            discountPercent = discount

            // optJSONArray gives null when "discount_info" is absent, and the list then stays
            // empty. An element that is not a JSONObject throws ClassCastException, which is not
            // caught.
            json.optJSONArray("discount_info")?.run {
                reductionsInfo = (0 until this.length()).map {
                    val jsonObject = this.get(it) as JSONObject
                    PReductionInfo(jsonObject)
                }
            }

            val rideId = try {
                if (json.isNull("ride_id")) null else json.getInt("ride_id")
            } catch (e: JSONException) {
                null
            }

            if (rideId == null) return
            this.rideId = rideId


        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one of the two without
     * the other shifts every later read. The json string is parsed again into a new JSONObject.
     */
    constructor(parcel: Parcel) : this() {
        parcel.readString()?.let { json = JSONObject(it) }
        id = parcel.readInt()
        pickupNode = parcel.readParcelable(PNode::class.java.classLoader) ?: PNode()
        dropoffNode = parcel.readParcelable(PNode::class.java.classLoader) ?: PNode()
        pickupDate = parcel.readString() ?: ""
        // Writing through pickupTime stores the value in pickupDateTime.
        pickupTime = parcel.readSerializable() as Date
        dropoffDate = parcel.readString() ?: ""
        dropoffDateTime = parcel.readSerializable() as Date
        pickupWalkingTime = parcel.readInt()
        dropoffWalkingTime = parcel.readInt()
        price = parcel.readDouble()
        initialPrice = parcel.readDouble()
        unitInitialPrice = parcel.readDouble()
        discountPercent = parcel.readDouble()
        rideId = parcel.readInt()
        tripDuration = parcel.readInt()
        busDuration = parcel.readInt()
        // The count written first tells how many key/value string pairs follow.
        val errorOnReadableCount = parcel.readInt()
        repeat(errorOnReadableCount) {
            val key = parcel.readString() ?: return@repeat
            errorOnReadable[key] = parcel.readString() ?: return@repeat
        }
        // Reads the list that writeTypedList wrote last. inner_reductions is neither written nor
        // read, so it is empty after unparceling.
        val reductionsInfoList = parcel.createTypedArray(PReductionInfo.CREATOR)
        if (reductionsInfoList != null)
            reductionsInfo = reductionsInfoList.toList()
    }


    /**
     * Every field is written in the same order the Parcel constructor reads it. The
     * errorOnReadable pairs and the reductions list come last.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
        parcel.writeInt(id)
        parcel.writeParcelable(pickupNode, flags)
        parcel.writeParcelable(dropoffNode, flags)
        parcel.writeString(pickupDate)
        parcel.writeSerializable(pickupTime)
        parcel.writeString(dropoffDate)
        parcel.writeSerializable(dropoffDateTime)
        parcel.writeInt(pickupWalkingTime)
        parcel.writeInt(dropoffWalkingTime)
        parcel.writeDouble(price)
        parcel.writeDouble(initialPrice)
        parcel.writeDouble(unitInitialPrice)
        parcel.writeDouble(discountPercent)
        parcel.writeInt(rideId)
        parcel.writeInt(tripDuration)
        parcel.writeInt(busDuration)
        // The size goes ahead of the pairs so the reader knows how many to read back.
        parcel.writeInt(errorOnReadable.size)
        for ((key, value) in errorOnReadable) {
            parcel.writeString(key)
            parcel.writeString(value)
        }
        parcel.writeTypedList(reductionsInfo)
    }

    /**
     * 0 because the written fields hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this Creator to rebuild instances from a Parcel. createFromParcel delegates to
     * the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<PDRTProposition> {
        override fun createFromParcel(parcel: Parcel): PDRTProposition {
            return PDRTProposition(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<PDRTProposition?> {
            return arrayOfNulls(size)
        }
    }
}
