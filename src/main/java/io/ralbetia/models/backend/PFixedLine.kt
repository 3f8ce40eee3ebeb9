/*
 * Holds a code and two colour strings, read from the JSON keys "code", "color" and "text_color" or
 * from a Parcel. Absent values become empty strings and the id becomes -1. Only the id and the
 * three strings go into a Parcel, so an instance rebuilt from one has an empty JSON object and no
 * errors.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import org.json.JSONException
import org.json.JSONObject

class PFixedLine: PModel {
    override var id = -1
    override var json: JSONObject = JSONObject()
    override var errorOnReadable: HashMap<String, String> = hashMapOf()

    var code = ""
    var hexColor = ""
    var hexTextColor = ""

    constructor()

    //Parcel constructor
    constructor(parcel: Parcel): this() {
        id = parcel.readInt()
        // A null string from the Parcel keeps the empty default.
        parcel.readString()?.let { code = it }
        parcel.readString()?.let { hexColor = it }
        parcel.readString()?.let { hexTextColor = it }
    }

    @Throws(JSONException::class)
    constructor(json: JSONObject): this(){
        this.json = json
        // A JSONException caught here is printed, leaving the remaining fields at their defaults.
        try {
            id = readIdFromJSON(json) ?: -1
            code = readStringFromJSON(json, "code") ?: ""
            hexColor = readStringFromJSON(json, "color") ?: ""
            hexTextColor = readStringFromJSON(json, "text_color") ?: ""
        } catch (e: JSONException){
            e.printStackTrace()
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This order must match the reads in the Parcel constructor.
        parcel.writeInt(id)
        parcel.writeString(code)
        parcel.writeString(hexColor)
        parcel.writeString(hexTextColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PFixedLine> {
        override fun createFromParcel(parcel: Parcel): PFixedLine {
            return PFixedLine(parcel)
        }

        override fun newArray(size: Int): Array<PFixedLine?> {
            return arrayOfNulls(size)
        }
    }


}
