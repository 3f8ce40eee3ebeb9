/*
 * Holds a map zone (id, name, type and a list of LatLng points) built from a JSON object and
 * passed between Android components as a Parcelable. The JSON constructor fills fields in order
 * and keeps the source object. writeToParcel and the Parcel constructor must handle the same five
 * values in the same order.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.maps.model.LatLng

import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.getValue

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PZone : PModel {

    override var errorOnReadable = HashMap<String, String>()
    override var id: Int = -1
    override var json: JSONObject = JSONObject()

    var name: String = ""
    var type = TerritoryZoneType.STANDARD
    var coordinates = ArrayList<LatLng>()


    @Throws(JSONException::class)
    constructor(json: JSONObject) {
        // Any JSONException, including get(0) on an empty coordinates array, is printed and
        // swallowed, so the object keeps whatever fields were set before it.
        try {

            this.json = json

            this.id = parse("id", json, id)

            // A zone without a name is left unfilled beyond its id
            val name = parse<String>("name", json) ?: return

            this.name = name
            this.type = getValue<TerritoryZoneType>(TerritoryZoneType.values(), parse("type", json, TerritoryZoneType.STANDARD.stringValue))
            parseJSONArray("coordinates", json)?.let {

                // Either a list of [lng, lat] pairs or a single [lng, lat] pair
                if (it.get(0) is JSONArray) {
                    for (i in 0 until it.length()) {
                        val array = it.get(i) as JSONArray
                        // Source order is longitude then latitude, so [2.5, 41.3] becomes
                        // LatLng(41.3, 2.5).
                        coordinates.add(LatLng(array.getDouble(1), array.getDouble(0)))
                    }
                } else {
                    coordinates.add(LatLng(it.getDouble(1), it.getDouble(0)))
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    constructor()

    /**
     * Reads values in exactly the order writeToParcel writes them; a mismatch would shift every
     * later field.
     */
    constructor(parcel: Parcel) {
        parcel.readString()?.let { json = JSONObject(it) }
        id = parcel.readInt()
        name = parcel.readString() ?: ""
        parcel.readString()?.let { type = getValue<TerritoryZoneType>(TerritoryZoneType.values(), it) }
        parcel.readTypedList(coordinates, LatLng.CREATOR)
    }


    companion object CREATOR : Parcelable.Creator<PZone> {
        override fun createFromParcel(parcel: Parcel): PZone {
            return PZone(parcel)
        }

        override fun newArray(size: Int): Array<PZone?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
        parcel.writeInt(id)
        parcel.writeString(name)
        // Type goes out as its string value and is mapped back through getValue on read.
        parcel.writeString(type.stringValue)
        parcel.writeTypedList(coordinates)
    }

    override fun describeContents(): Int {
        return 0
    }
}
