/*
 * Models one trip proposition that is built from a JSON object and passed between Android
 * components as a Parcelable. The JSON constructor reads the nodes, times, walking times, prices
 * and discount entries, keeps the source JSON, and derives the trip and bus durations from the
 * parsed times. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order: scalars first, then the error map as a count followed by key/value pairs, and the
 * reduction list last. Numeric fields that are missing default to -1 or -1.0.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.toDate
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import org.joda.time.DateTime
import org.joda.time.Minutes
import org.json.JSONException
import org.json.JSONObject

class PProposition() : PModel, Parcelable {
    override var json: JSONObject = JSONObject()
    override var errorOnReadable: HashMap<String, String> = HashMap()

    override var id: Int = -1
    var pickupNode: PNode = PNode()
    var dropoffNode: PNode = PNode()
    var pickupDate: String = ""
    var pickupTime: Date = Date()
    var dropoffDate: String = ""
    var dropoffTime: Date = Date()
    var pickupWalkingTime: Int = -1
    var dropoffWalkingTime: Int = -1
    var price: Double = -1.0
    var initialPrice : Double = -1.0 // initial price is not reduced with any discount reduction
    var unitInitialPrice : Double = -1.0 // the individual price without multiplying by the amount of people selected, equation => unitInitialPrice * amount of people = initialPrice
    var discountPercent : Double = -1.0
    var rideId: Int = -1
    var tripDuration: Int = -1 // in minutes
    var busDuration: Int = -1 // in minutes
    var reductionsInfo: List<PReductionInfo> = ArrayList()

    constructor(json: JSONObject) : this() {
        try {
            this.json = json

            // When readInt gives null for "id", construction stops here, so every other field
            // keeps its default: -1, -1.0, an empty node, an empty string or the current Date.
            if (readInt("id")?.also { id = it } == null) {
                return
            }

            readObject("pickup_node").also { pickupNode = PNode((it ?: JSONObject())) }
            readObject("dropoff_node").also { dropoffNode = PNode((it ?: JSONObject())) }

            // pickup date and time
            readString("pickup_time").also { pickupDate = it ?: "" }
            pickupTime = pickupDate.toDate()
            // dropoff date and time
            readString("dropoff_time").also { dropoffDate = it ?: "" }
            dropoffTime = dropoffDate.toDate()
            // walking times
            readInt("pickup_walking_time").also { pickupWalkingTime = it ?: -1 }
            readInt("dropoff_walking_time").also { dropoffWalkingTime = it ?: -1 }
            // computing the trip and bus durations
            tripDuration = (getDuration(pickupTime, dropoffTime))
            // Worked example: pickup at 10:00 and dropoff at 10:40 give tripDuration 40, and
            // walking times of 5 and 7 then give busDuration 52. A missing walking time adds its
            // -1 default to the sum.
            busDuration = tripDuration + (pickupWalkingTime + dropoffWalkingTime) // bus duration = trip (walking + no walking) duration

            // read errors of price, initial price, discount and ride id are not recorded
            price = try { if (json.isNull("price")) null else json.getDouble("price") } catch (e: JSONException) { null } ?: -1.0
            initialPrice = try { if (json.isNull("initial_price")) null else json.getDouble("initial_price") } catch (e: JSONException) { null } ?: -1.0
            readDouble("initial_unit_price").also { unitInitialPrice = it ?: -1.0 }
            discountPercent = try { if (json.isNull("discount")) null else json.getDouble("discount") } catch (e: JSONException) { null } ?: -1.0
            // optJSONArray gives null when "discount_info" is missing or is not an array, and the
            // list then stays empty.
            json.optJSONArray("discount_info")?.also {
                val list = ArrayList<PReductionInfo>()
                for (i in 0 until it.length()) {
                    // Each element is cast to JSONObject. A non-object element raises
                    // ClassCastException, which the outer JSONException handler does not catch.
                    list.add(PReductionInfo(it.get(i) as JSONObject))
                }
                reductionsInfo = list
            }

            rideId = try { if (json.isNull("ride_id")) null else json.getInt("ride_id") } catch (e: JSONException) { null } ?: -1
        } catch (e: JSONException) {
            // A JSONException raised here leaves the fields already parsed in place, and every
            // later field keeps its default.
            e.printStackTrace()
        }
    }

    private fun getDuration(startDuration: Date, endDuration: Date): Int {
            // Joda counts whole minutes and drops any leftover seconds. The result is negative
            // when the end comes before the start, for example 09:50 to 09:30 gives -20.
            return Minutes.minutesBetween(DateTime(startDuration), DateTime(endDuration)).minutes

    }

    /**
     * The write order must match the read order in the Parcel constructor, since Parcel stores
     * values by position and not by name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
        parcel.writeInt(id)
        parcel.writeParcelable(pickupNode, flags)
        parcel.writeParcelable(dropoffNode, flags)
        parcel.writeString(pickupDate)
        parcel.writeSerializable(pickupTime)
        parcel.writeString(dropoffDate)
        parcel.writeSerializable(dropoffTime)
        parcel.writeInt(pickupWalkingTime)
        parcel.writeInt(dropoffWalkingTime)
        parcel.writeDouble(price)
        parcel.writeDouble(initialPrice)
        parcel.writeDouble(unitInitialPrice)
        parcel.writeDouble(discountPercent)
        parcel.writeInt(rideId)
        parcel.writeInt(tripDuration)
        parcel.writeInt(busDuration)

        // The count is written first so that the reader knows how many key/value string pairs to
        // read back.
        parcel.writeInt(errorOnReadable.size)
        errorOnReadable.forEach { entry ->
            val key = entry.key
            val valz = entry.value
            parcel.writeString(key)
            parcel.writeString(valz)
        }

        // Written last, in the size-prefixed typed-list format that createTypedArray reads back at
        // the end of the Parcel constructor.
        parcel.writeTypedList(reductionsInfo)

    }

    /**
     * 0 means that the parceled data carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator of a Parcelable through a static field named CREATOR, which the
     * name of this companion object provides.
     */
    companion object CREATOR : Parcelable.Creator<PProposition> {
        override fun createFromParcel(parcel: Parcel): PProposition {
            return PProposition(parcel)
        }

        override fun newArray(size: Int): Array<PProposition?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The fields are read back in the order that writeToParcel wrote them. A null json string
     * leaves the default empty JSONObject in place.
     */
    constructor(parcel: Parcel) : this() {
        //json
        parcel.readString()?.let {
            json = JSONObject(it)
        }
        //id
        id = parcel.readInt()
        //pickupNode
        parcel.readParcelable<PNode>(PNode::class.java.classLoader)?.let {
            pickupNode = it
        }
        //dropoffNode
        parcel.readParcelable<PNode>(PNode::class.java.classLoader)?.let {
            dropoffNode = it
        }
        //pickupDate
        parcel.readString()?.let {
            pickupDate = it
        }
        //pickupTime
        pickupTime = parcel.readSerializable()!! as Date
        //dropoffDate
        parcel.readString()?.let {
            dropoffDate = it
        }
        //dropoffTime
        dropoffTime = parcel.readSerializable()!! as Date
        //walking times
        pickupWalkingTime = parcel.readInt()
        dropoffWalkingTime = parcel.readInt()
        //price
        price = parcel.readDouble()
        //initialPrice
        initialPrice = parcel.readDouble()
        //initial unit price
        unitInitialPrice = parcel.readDouble()
        //reduction percentage
        discountPercent = parcel.readDouble()
        //rideId
        rideId = parcel.readInt()
        //tripDuration
        tripDuration = parcel.readInt()
        //busDuration
        busDuration = parcel.readInt()

        //errorOnReadable
        val mapSize = parcel.readInt()
        // Reads as many key/value string pairs as the count that writeToParcel stored before them.
        for(i in 0.until(mapSize)){
            val key = parcel.readString()?: continue
            val value = parcel.readString() ?: continue
            errorOnReadable[key] = value
        }

        //discount info : list
        parcel.createTypedArray(PReductionInfo.CREATOR)?.toList()?.let { reductionsInfo = it }

    }

}
