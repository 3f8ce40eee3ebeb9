/*
 * A place record that can be built three ways: from a JSON object, from explicit values, or from
 * an Android Parcel. It also implements LocationPosition. Coordinates default to -1.0, which
 * isLatLongSet treats as unset. JSON parsing reads each field on its own and stores failures per
 * key in errorOnReadable, so one bad field does not block the rest. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PositionType
import org.json.JSONException
import org.json.JSONObject

class PPosition() : PModel, LocationPosition {
    override var json: JSONObject = JSONObject()
    override var id = -1
    override var errorOnReadable = HashMap<String, String>()

    override var type: PositionType = PositionType.GOOGLE
    override var name = ""
    var address = ""
    var longitude = -1.0
    var latitude = -1.0
    var googlePlaceId: String? = null
    /**
     * Points back at this same object, so a PPosition serves as its own position when used through
     * LocationPosition.
     */
    override  var position: PPosition = this
    override var locationId: Int? = null


    constructor(json: JSONObject) : this() {
        this.json = json

        try {
            // This writes into the caller's JSONObject, since json holds that same reference; type
            // is still the GOOGLE default from the primary constructor here.
            this.json.put("position_type", type)
            try {
                // isNull is true for both an absent key and an explicit JSON null, so either case
                // keeps the default; a value of the wrong type throws and is logged under its key
                // instead.
                this.address = if (!this.json.isNull("address")) json.getString("address") else this.address
            } catch (e: JSONException) {
                this.errorOnReadable["address"] = e.toString()
            }
            try {
                this.longitude = if (!this.json.isNull("longitude")) json.getDouble("longitude") else this.longitude
            } catch (e: JSONException) {
                this.errorOnReadable["longitude"] = e.toString()
            }
            try {
                this.latitude = if (!this.json.isNull("latitude")) json.getDouble("latitude") else this.latitude
            } catch (e: JSONException) {
                this.errorOnReadable["latitude"] = e.toString()
            }
            try {
                this.googlePlaceId = if (!this.json.isNull("place_id")) json.getString("place_id") else this.googlePlaceId
            } catch (e: JSONException) {
                this.errorOnReadable["place_id"] = e.toString()
            }
            // The name is always taken from the address, so it stays empty when "address" is
            // missing or unreadable.
            this.name = address


        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Null arguments leave the defaults in place, so a position built with only type and name has
     * both coordinates at -1.0 and isLatLongSet returns false; googlePlaceId is never set here.
     */
    constructor(type: PositionType, name: String, address: String? = null, latitude: Double? = null, longitude: Double? = null ) : this() {
        this.name = name
        this.type = type
        address?.let { this.address = it }
        latitude?.let { this.latitude = it }
        longitude?.let { this.longitude = it }
    }


    /**
     * Field order must match writeToParcel exactly: json, address, name, longitude, latitude,
     * googlePlaceId, type, id, locationId, then the error count and key/value pairs; reordering either side misaligns
     * every later read.
     */
    constructor(parcel: Parcel) : this() {
        parcel.readString()?.let { this.json = JSONObject(it) }
        parcel.readString()?.let { this.address = it }
        parcel.readString()?.let { this.name = it }
        this.longitude = parcel.readDouble()
        this.latitude = parcel.readDouble()
        this.googlePlaceId = parcel.readString()
        (parcel.readValue(PositionType::class.java.classLoader) as? PositionType)?.let { this.type = it }
        this.id = parcel.readInt()
        this.locationId = parcel.readValue(Int::class.java.classLoader) as? Int
        // This is the pair count written just before the pairs; a pair whose key or value reads as
        // null is skipped and not added to errorOnReadable.
        val readInt = parcel.readInt()

        for (i in 0 until readInt) {
            // Read key

            val key = parcel.readString() ?: continue

            // Read value
            val value = parcel.readString() ?: continue

            errorOnReadable[key] = value
        }
    }


    /**
     * This is true only when the JSON constructor read a non-null "place_id" or a parcel carried
     * one.
     */
    fun hasPlaceId(): Boolean {
        return googlePlaceId != null
    }

    fun isLatLongSet(): Boolean {
        // Both coordinates must differ from -1.0, so one missing coordinate counts as not set.
        return this.latitude != -1.0 && this.longitude != -1.0
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.json.toString())
        parcel.writeString(this.address)
        parcel.writeString(this.name)
        parcel.writeDouble(this.longitude)
        parcel.writeDouble(this.latitude)
        // Always written (possibly null) so the reader stays aligned
        parcel.writeString(this.googlePlaceId)
        parcel.writeValue(this.type)
        parcel.writeInt(this.id)
        parcel.writeValue(this.locationId)
        // The size goes first so the reader knows how many key/value pairs to read.
        parcel.writeInt(this.errorOnReadable.size)

        for ((key, value) in this.errorOnReadable) {
            parcel.writeString(key)
            parcel.writeString(value)
        }
    }

    override  fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android's Parcelable
     * lookup needs.
     */
    companion object CREATOR : Parcelable.Creator<PPosition> {
        override  fun createFromParcel(parcel: Parcel): PPosition {
            return PPosition(parcel)
        }

        override  fun newArray(size: Int): Array<PPosition?> {
            return arrayOfNulls(size)
        }
    }
}
