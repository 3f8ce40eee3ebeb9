/*
 * Models a named node with an id, a position and a map of field read errors, built from explicit
 * values, a JSON object or a Parcel. The JSON constructor reads each field on its own: a
 * JSONException is recorded in errorOnReadable under that field's key and a default is kept. It
 * then copies the position's own read errors into the same map. The Parcel constructor must read
 * fields in the order that writeToParcel writes them, and every constructor copies id into
 * locationId.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PositionType
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class PNode() : PModel, LocationPosition {

    override var errorOnReadable: HashMap<String, String> = hashMapOf()

    override var json = JSONObject()

    override var id: Int = -1

    override var type = PositionType.NODE

    override var name: String = ""

    override var position: PPosition = PPosition()

    /**
     * Evaluated once, while id is still -1; each secondary constructor resyncs it after setting id.
     */
    override var locationId: Int? = id

    constructor(id: Int, name: String, address: String) : this() {
        this.id = id
        this.locationId = id
        this.name = name
        this.position.address = address
    }

    constructor(json: JSONObject) : this() {

        try {

            this.json = json

            // The stored json is the caller's own object, so this put also adds position_type to
            // the JSONObject that was passed in.
            this.json.put("position_type", type)

            // id
            this.id = try {
                read<Int>(json, "id")
            }catch (error: JSONException){
                errorOnReadable["id"] = error.toString()
                null
            } ?: -1

            // name
            this.name = try {
                read<String>(json, "name")
            }catch (error: JSONException){
                errorOnReadable["name"] = error.toString()
                null
            } ?: ""

            // position
            try {
                read<JSONObject>(json, "position")
            }catch (error: JSONException){
                errorOnReadable["position"] = error.toString()
                null
            }?.let { jsonObject -> this.position = PPosition(jsonObject) }

            // address
            try {
                read<String>(json, "address")
            }catch (error: JSONException){
                errorOnReadable["address"] = error.toString()
                null
            }?.let { address -> this.position.address = address }

            if(this.position.errorOnReadable.isNotEmpty())
                // Position errors are copied into this map, and a position key that matches an
                // existing key replaces its value.
                for((key, value) in this.position.errorOnReadable)
                    this.errorOnReadable[key] = value

            this.locationId = this.id

        } catch (e: JSONException){
            this.errorOnReadable["$e"] = e.printStackTrace().toString()
            e.printStackTrace()
        }
    }

    // Parcelable
    // <-
    constructor(parcel: Parcel) : this() {
        // A null string leaves the empty JSONObject from the field initializer.
        parcel.readString()?.let { json -> this.json = JSONObject(json) }
        this.id = parcel.readInt()
        this.locationId = this.id
        parcel.readString()?.let { name -> this.name = name }
        (parcel.readParcelable(PPosition::class.java.classLoader) as PPosition?)?.let { position -> this.position = position }
        // Reads as many key/value pairs as writeToParcel counted.
        var numberOfReadableErrors = parcel.readInt()
        while (numberOfReadableErrors-- > 0)
            parcel.readString()?.let { key -> parcel.readString()?.let { value -> this.errorOnReadable[key] = value } }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here (json, id, name, position, error count, pairs) must match the read
        // order in the Parcel constructor.
        parcel.writeString(json.toString())
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeParcelable(position, flags)
        parcel.writeInt(errorOnReadable.size)
        errorOnReadable.forEach {
            parcel.writeString(it.key); parcel.writeString(it.value)
        }
    }

    override fun describeContents(): Int { return 0 }

    companion object CREATOR : Parcelable.Creator<PNode> {
        override fun createFromParcel(parcel: Parcel) = PNode(parcel)
        override fun newArray(size: Int) = arrayOfNulls<PNode>(size)
    }
    // ->
    // Parcelable
}
