/*
 * Holds requested access and bike seat counts and their flags. It fills them from a JSON object
 * and carries them across Android parcels. The JSON constructor falls back to -1 or false through
 * safeAssign. writeToParcel and the Parcel constructor must keep the same field order, and CREATOR
 * rebuilds instances from that stream.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import org.json.JSONException
import org.json.JSONObject

class PExtraSeat() : PModel {
    var requestedAccessSeats : Int = -1
    var requestedBikeSeats : Int = -1
    var isAccess : Boolean = false
    var isBike : Boolean = false
    override var id : Int = -1
    override var json: JSONObject = JSONObject()
    override var errorOnReadable: HashMap<String, String> = HashMap()

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this() {
        // If a read throws JSONException, it is printed, and the fields not yet set keep their
        // defaults.
        try {
        this.json = json
            this.id = this.safeAssign(this.get<Int>(json, "id"), -1)
            this.requestedAccessSeats = this.safeAssign(this.get<Int>(json, "requested_access_seats"), -1)
            this.isAccess = this.safeAssign(this.get<Boolean>(json, "is_access"), false)
            this.requestedBikeSeats = this.safeAssign(this.get<Int>(json, "requested_bike_seats"), -1)
            this.isBike = this.safeAssign(this.get<Boolean>(json, "is_bike"), false)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    //region Parcelable

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order is json text, id, access count, bike count, access flag, then bike flag; the
        // Parcel constructor reads in this exact order.
        parcel.writeString(json.toString())
        parcel.writeInt(id)
        parcel.writeInt(requestedAccessSeats)
        parcel.writeInt(requestedBikeSeats)
        // Booleans go in as bytes 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte(if (isAccess) 1.toByte() else 0.toByte())
        parcel.writeByte(if (isBike) 1.toByte() else 0.toByte())
    }

    override fun describeContents() = 0

    constructor(parcel: Parcel) : this() {
        with(parcel) {
            // A null string leaves the empty default JSONObject, and the fields come from the
            // parcel rather than being parsed again from json.
            readString()?.let{ json = JSONObject(it) }
            id = readInt()
            requestedAccessSeats = readInt()
            requestedBikeSeats = readInt()
            isAccess = readByte() != 0.toByte()
            isBike = readByte() != 0.toByte()
        }
    }
    //endregion
	//region CREATOR
	companion object CREATOR : Parcelable.Creator<PExtraSeat> {
		override fun createFromParcel(parcel: Parcel): PExtraSeat {
			return PExtraSeat(parcel)
		}

		override fun newArray(size: Int): Array<PExtraSeat?> {
			return arrayOfNulls(size)
		}
	}
//endregion
}
