/*
 * Reads the access feature of the backend's parameters from its JSON object, or restores it from a
 * Parcel. The JSON constructor fills the fields in order, enabled first and then the seat limit.
 * It stops at the first field that is absent, null or of the wrong type, so later fields keep
 * their defaults.
 */
package io.ralbetia.models.backend.parameters.modules

import android.os.Parcel
import android.os.Parcelable

import io.ralbetia.models.backend.parameters.PServerParameters

import org.json.JSONException
import org.json.JSONObject

/**
 * Access feature parameters: whether the feature is enabled and
 * the max number of access seats per bus.
 */

class Access() : PServerParameters.Feature() {
    override var json: JSONObject = JSONObject()
    override var isEnable = false

    /**
     * -1 when the limit was not read; for example {"enabled": true} alone gives an enabled feature
     * with -1 here.
     */
    var maxAccessSeatsInBus: Int = -1

    constructor(jsonObject: JSONObject?) : this() {
        if (jsonObject == null)
            return
        try {
            json = jsonObject

            // A missing or unreadable field stops parsing; read errors are kept in errorOnReadable
            val enabled: Boolean? = try {
                if (!json.isNull("enabled")) jsonObject.getBoolean("enabled") else null
            } catch (e: JSONException) {
                errorOnReadable["enabled"] = e.toString()
                null
            }
            // A null or missing "enabled" returns here, so the seat limit is then never read, even
            // when it is present.
            isEnable = enabled ?: return

            val maxSeats: Int? = try {
                if (!json.isNull("max_access_seats_in_bus")) jsonObject.getInt("max_access_seats_in_bus") else null
            } catch (e: JSONException) {
                errorOnReadable["max_access_seats_in_bus"] = e.toString()
                null
            }
            maxAccessSeatsInBus = maxSeats ?: return
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
    }

    /**
     * Reads in the order writeToParcel writes: the JSON text, the enable flag as a byte, then the
     * seat limit.
     */
    constructor(parcel: Parcel) : this() {
        parcel.readString()?.let { this.json = JSONObject(it) }
        this.isEnable = parcel.readByte() != 0.toByte()
        this.maxAccessSeatsInBus = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
        parcel.writeByte(if (this.isEnable) 1 else 0)
        parcel.writeInt(this.maxAccessSeatsInBus)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Access> {
        override fun createFromParcel(parcel: Parcel): Access {
            return Access(parcel)
        }

        override fun newArray(size: Int): Array<Access?> {
            return arrayOfNulls(size)
        }
    }


}
