/*
 * Models one driver service record as a PModel that can be built from a JSONObject or rebuilt from
 * an Android Parcel. The JSON constructor keeps the source object and copies its fields into typed
 * properties, deriving each Date from its datetime string. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, ending with errorOnReadable stored as
 * a count followed by key and value pairs.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.readable
import io.ralbetia.models.frontend.toDate
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class PDriverService() : PModel {
    constructor(json: JSONObject) : this() {
        try {
            this.json = json
            // Stops at the first missing or unreadable field, keeping defaults for the rest
            this.id = readable<Int>("id") ?: return
            this.bus = readable<Int>("bus") ?: return
            this.startDatetime = readable<String>("start_datetime") ?: return
            // If start_datetime is missing, the return comes before this line, so startDate keeps
            // the Date() set at construction.
            this.startDate = toDate(this.startDatetime)
            this.endDatetime = readable<String>("end_datetime") ?: return
            this.endDate = toDate(this.endDatetime)
            this.ride = readable<Int>("ride") ?: return
            this.status = readable<String>("status") ?: return
            this.departureAddress = readable<String>("departure_address") ?: return
            this.arrivalAddress = readable<String>("arrival_address") ?: return
            this.isDriverReady = readable<Boolean>("is_driver_ready") ?: return
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Stays -1 when the JSON has no readable id.
     */
    override var id: Int = -1
    override var json: JSONObject = JSONObject()
    override var errorOnReadable: HashMap<String, String> = HashMap()

    var bus: Int = -1

    /**
     * Private, yet still written to the parcel so the raw string survives a round trip.
     */
    private var startDatetime: String = ""     // > start_datetime
    var startDate: Date = Date()

    private var endDatetime: String = ""       // > end_datetime
    var endDate: Date = Date()

    var ride: Int = -1

    var status: String = ""

    var departureAddress: String = ""
    var arrivalAddress: String = ""

    var isDriverReady: Boolean = false     // > is_driver_ready

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.json.toString())
        dest.writeInt(this.id)
        dest.writeInt(this.bus)
        dest.writeString(this.startDatetime)
        // Dates go through Java serialization, and the Parcel constructor casts them back to Date.
        dest.writeSerializable(this.startDate)
        dest.writeString(this.endDatetime)
        dest.writeSerializable(this.endDate)
        dest.writeInt(this.ride)
        dest.writeString(this.status)
        dest.writeString(this.departureAddress)
        dest.writeString(this.arrivalAddress)
        // The boolean is stored as one byte, 1 or 0; on reading, any nonzero byte counts as true.
        dest.writeByte(if (this.isDriverReady) 1 else 0)

        dest.writeInt(this.errorOnReadable.size)
        this.errorOnReadable.forEach { (key, value) ->
            dest.writeString(key)
            dest.writeString(value)
        }
    }
    /**
     * Companion named CREATOR, matching the Parcelable.Creator role.
     */
    companion object CREATOR : Parcelable.Creator<PDriverService> {
        override fun createFromParcel(parcel: Parcel) = PDriverService(parcel)
        override fun newArray(size: Int): Array<PDriverService?> = arrayOfNulls(size)
    }
    constructor(parcel: Parcel) : this() {
        // Rebuilds json from the string that writeToParcel wrote first.
        parcel.readString()?.let { this.json = JSONObject(it) }
        this.id = parcel.readInt()
        this.bus = parcel.readInt()
        parcel.readString()?.let { this.startDatetime = it }
        this.startDate = parcel.readSerializable() as Date
        parcel.readString()?.let { this.endDatetime = it }
        this.endDate = parcel.readSerializable() as Date
        this.ride = parcel.readInt()
        parcel.readString()?.let { this.status = it }
        parcel.readString()?.let { this.departureAddress = it }
        parcel.readString()?.let { this.arrivalAddress = it }
        this.isDriverReady = parcel.readByte() != 0.toByte()

        // The count is read once as the loop bound, and each pass reads one key and then its
        // value, matching the pairs written in writeToParcel.
        for (i in 0 until parcel.readInt()) parcel.readString()?.let { key ->
            parcel.readString()?.let { value ->
                this.errorOnReadable[key] = value
            }
        }
    }
}
