/*
 * Builds a fixed-line transit ride proposition from a JSON object or a Parcel, and writes it back
 * to a Parcel. The JSON constructor reads the id, times, duration and sections, records per-key
 * read errors in errorOnReadable, then takes pickup and dropoff nodes from the first non-walking
 * section. The getters derive times, modes, lines, addresses and walking durations from the
 * ordered section list. The companion object is the Parcelable creator and also picks the
 * earliest-arriving proposition from a list. Parcel reads must follow the same field order as
 * writeToParcel.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.models.frontend.toDate
import io.ralbetia.utils.convertToArrayList
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class PFixedLineProposition : PRideProposition {

    /**
     * -1 stays when "id" is absent, null or unreadable.
     */
    override var id: Int = -1
    override var json: JSONObject = JSONObject()
    override var errorOnReadable: HashMap<String, String> = HashMap<String, String>()

    override var pickupNode: PNode = PNode()
    override var dropoffNode: PNode = PNode()
    override var pickupDateTime: Date = Date()
    override var dropoffDateTime: Date = Date()
    override var duration: Int = -1

    /**
     * Sections keep their JSON order, and the first/last getters below depend on that order.
     */
    var sections: ArrayList<PFixedLineSection> = ArrayList()

    constructor()

    constructor(json: JSONObject) : this() {
        this.json = json
        try {
            // A null or missing "id" gives null, and so does a read error; both fall back to -1.
            id = try {
                if(!json.isNull("id")) { json.getInt("id") } else null
            } catch (e: JSONException) {
                errorOnReadable["id"] = e.toString()
                null
            } ?: -1

            // departure_datetime fills pickupDateTime. When it is absent or unreadable, the
            // fallback value still goes through toDate.
            pickupDateTime = (try {
                if(!json.isNull("departure_datetime")) { json.getString("departure_datetime") } else null
            } catch (e: JSONException) {
                errorOnReadable["departure_datetime"] = e.toString()
                null
            } ?: "").toDate()

            dropoffDateTime = (try {
                if(!json.isNull("arrival_datetime")) { json.getString("arrival_datetime") } else null
            } catch (e: JSONException) {
                errorOnReadable["arrival_datetime"] = e.toString()
                null
            } ?: "").toDate()

            // A read error here is not recorded in errorOnReadable. When the key is absent,
            // duration stays -1. Integer division means 1500 seconds gives 25 minutes and 90
            // seconds gives 1.
            try {
                if(!json.isNull("duration")) { json.getInt("duration") } else null
            } catch (e: JSONException) {
                null
            }?.let { duration = it / 60 } // Seconds to minutes

            val _sections = try {
                if(!json.isNull("sections")) { json.getJSONArray("sections") } else null
            } catch (e: JSONException) {
                errorOnReadable["sections"] = e.toString()
                null
            }
            if (_sections != null) {
                for (i in 0 until _sections.length()) {
                    // If an entry is not an object, getJSONObject throws into the outer catch. The
                    // sections added so far are kept, and the pickup and dropoff nodes stay at
                    // their defaults.
                    sections.add(PFixedLineSection(_sections.getJSONObject(i)))
                }
            }

            // When every section is walking, the nodes keep their default PNode values.
            if (sections.isNotEmpty()) {
                getFirstNoWalkingDepartureAddress()?.let { pickupNode = it }
                getFirstNoWalkingArrivalAddress()?.let { dropoffNode = it }
            }

        } catch (e: JSONException) {
            // An exception that reaches here ends parsing, and every field not yet assigned keeps
            // its default.
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            // A date string toDate can't parse stops parsing too.
            e.printStackTrace()
        }
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        parcel.readParcelable<PNode>(PNode::class.java.classLoader)?.let { pickupNode = it }
        parcel.readParcelable<PNode>(PNode::class.java.classLoader)?.let { dropoffNode = it }
        // The casts rely on writeToParcel having written both dates in this exact position.
        pickupDateTime = parcel.readSerializable() as Date
        dropoffDateTime = parcel.readSerializable() as Date
        duration = parcel.readInt()
        // This reads the list written by writeTypedList, as an array of sections.
        parcel.createTypedArray(PFixedLineSection.CREATOR)?.let {
            sections = it.toList().convertToArrayList()
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeParcelable(pickupNode, flags)
        parcel.writeParcelable(dropoffNode, flags)
        parcel.writeSerializable(pickupDateTime)
        parcel.writeSerializable(dropoffDateTime)
        parcel.writeInt(duration)
        parcel.writeTypedList(sections)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun isOnlyWalking(): Boolean {
        // Returns true for an empty section list, because all() holds vacuously.
        return sections.all { it.mode == PFixedLineSection.PFixedLineMode.walking }
    }

    val firstNoWalkingSection: PFixedLineSection? get() {
        return sections.firstOrNull { it.mode != PFixedLineSection.PFixedLineMode.walking }
    }

    fun getFirstWalkingSection(): PFixedLineSection? {
        return sections.firstOrNull { it.mode == PFixedLineSection.PFixedLineMode.walking }
    }

    fun getLastWalkingSection(): PFixedLineSection? {
        return sections.lastOrNull { it.mode == PFixedLineSection.PFixedLineMode.walking }
    }

    val firstLineDepartureTime: Date? get() {
        return firstNoWalkingSection?.pickupDateTime
    }

    /**
     * Falls back to walking when there is no transit section, including when the list is empty.
     */
    val firstMode: PFixedLineSection.PFixedLineMode get() = firstNoWalkingSection?.mode ?: PFixedLineSection.PFixedLineMode.walking

    val firstLine: PFixedLine? get() {
        return firstNoWalkingSection?.line
    }

    /**
     * @returns Duration of the first section which uses a transport mode (not walking)
     */
    val firstTransportModeDuration: Int? get() {
        return firstNoWalkingSection?.duration
    }

    /**
     * This is the first walking section anywhere in the list, so it may not be the first leg.
     */
    val departureWalkingTime: Int? get() {
        return getFirstWalkingSection()?.duration
    }

    val arrivalWalkingTime: Int? get() {
        return getLastWalkingSection()?.duration
    }

    val firstDepartureAddress: PNode get() {
        // Throws NoSuchElementException when sections is empty.
        return sections.first().pickupNode
    }

    fun getFirstNoWalkingDepartureAddress(): PNode? {
        return firstNoWalkingSection?.pickupNode
    }

    fun getFirstNoWalkingArrivalAddress(): PNode? {
        return firstNoWalkingSection?.dropoffNode
    }

    val lastArrivalAddress: PNode get() {
        // Throws NoSuchElementException when sections is empty.
        return sections.last().dropoffNode
    }

    companion object CREATOR : Parcelable.Creator<PFixedLineProposition> {
        override fun createFromParcel(parcel: Parcel): PFixedLineProposition {
            return PFixedLineProposition(parcel)
        }

        override fun newArray(size: Int): Array<PFixedLineProposition?> {
            return arrayOfNulls(size)
        }

        /**
         * Same result as calling the JSON constructor directly.
         */
        fun generateFixedLine(json: JSONObject) = PFixedLineProposition(json)

        /**
         * The fixed line that arrives first, its walks starting at the searched departure and
         * ending at the searched destination.
         */
        fun generateFixedLine(fixedLines: List<PFixedLineProposition>, departure: PPosition, destination: PPosition): PFixedLineProposition =
            fixedLines.minByOrNull { it.dropoffDateTime }!!.apply {
                // The chosen proposition is changed in place. The !! above throws on an empty
                // list, because minByOrNull then returns null. Only a walking first section gets
                // its pickup position replaced.
                sections.firstOrNull()?.takeIf { it.mode == PFixedLineSection.PFixedLineMode.walking }?.pickupNode?.position = departure
                // Only a walking last section gets its dropoff position set to the searched
                // destination. A trip that ends on a transit leg keeps its own stop.
                sections.lastOrNull()?.takeIf { it.mode == PFixedLineSection.PFixedLineMode.walking }?.dropoffNode?.position = destination
            }
    }
}
