/*
 * Holds an access record that is built either from a JSONObject or from a Parcel, and can be
 * written back to a Parcel. The JSON constructor and the Parcel constructor both start from the
 * defaults set by the empty constructor. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import org.json.JSONException
import org.json.JSONObject

class PAccess : PModel {
    override var errorOnReadable: HashMap<String, String> = hashMapOf()

    override var json: JSONObject = JSONObject()
    /**
     * These defaults of -1 and false stay in place for any field the JSON constructor does not
     * reach.
     */
    override var id = -1
    var requestedAccessSeats = -1
    var isAccess = false

    constructor() {}

    constructor(json: JSONObject) : this() {
        try {
            this.json = json
            // Fields are read in the order id, seats, then is_access. A null from readIfPresent
            // returns from the constructor, so a missing id leaves the seat count at -1 and
            // isAccess false.
            this.id = readIfPresent("id") { json.getInt("id") } ?: return
            this.requestedAccessSeats =
                readIfPresent("requested_access_seats") { json.getInt("requested_access_seats") } ?: return
            this.isAccess = readIfPresent("is_access") { json.getBoolean("is_access") } ?: return

        } catch (e: JSONException) {
            // A JSONException, for example a value of the wrong type, is only printed, and the
            // fields after it keep their defaults.
            e.printStackTrace()
        }
    }

    constructor(parcel: Parcel) : this() {
        // A null string leaves json as the empty object.
        parcel.readString()?.let {
            json = JSONObject(it)
        }
        id = parcel.readInt()
        requestedAccessSeats = parcel.readInt()
        isAccess = parcel.readByte() != 0.toByte()
        val hints = parcel.readInt()
        repeat(hints) {
            parcel.readString()?.let { key ->
                parcel.readString()?.let { value ->
                    errorOnReadable[key] = value
                }
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
        parcel.writeInt(id)
        parcel.writeInt(requestedAccessSeats)
        // The Boolean is stored as a byte, and the reader treats any non-zero byte as true.
        parcel.writeByte(if (isAccess) 1 else 0)
        parcel.writeInt(errorOnReadable.count())
        errorOnReadable.forEach { key, value ->
            parcel.writeString(key)
            parcel.writeString(value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android locates this creator by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<PAccess> {
        override fun createFromParcel(parcel: Parcel): PAccess {
            return PAccess(parcel)
        }

        override fun newArray(size: Int): Array<PAccess?> {
            return arrayOfNulls(size)
        }
    }
}
