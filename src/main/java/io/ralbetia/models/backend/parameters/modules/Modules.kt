/*
 * Holds a modules block parsed from JSON as three child models (access, bike and custom fields)
 * and carries it across Android parcels. The JSON constructor keeps the raw object and passes each
 * nested object to its child's constructor. When a value is not an object, it records an error
 * under that key. The parcel constructor and writeToParcel must read and write the fields in the
 * same order, so they have to change together.
 */
package io.ralbetia.models.backend.parameters.modules

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.backend.parameters.modules.customfields.PCustomField
import io.ralbetia.models.frontend.PModel
import org.json.JSONException
import org.json.JSONObject

class Modules : PModel {
    /**
     * Stays -1 after JSON parsing; only the parcel constructor assigns it.
     */
    override var id: Int = -1
    override var json: JSONObject = JSONObject()
    override var errorOnReadable: HashMap<String, String> = HashMap()
    var access: Access? = null
    var bike: Bike? = null
    var customFields: PCustomField? = null

    constructor()

    /**
     * With a null source nothing is set and all three children stay null. Otherwise each child is
     * built even when its key is missing, null or unreadable, and then receives null, so all three
     * are non-null afterwards.
     */
    constructor(source: JSONObject?) : this() {
        try {
            if (source != null) {
                json = source

                var accessToParse: JSONObject? = null
                try {
                    // isNull is true for a missing key as well as for JSON null. getJSONObject
                    // throws for a non-object value such as 42, and the message is stored in
                    // errorOnReadable under "access".
                    if (!source.isNull("access")) accessToParse = source.getJSONObject("access")
                } catch (e: JSONException) {
                    errorOnReadable["access"] = "$e"
                }
                access = Access(accessToParse)

                var bikeToParse: JSONObject? = null
                try {
                    if (!source.isNull("bike")) bikeToParse = source.getJSONObject("bike")
                } catch (e: JSONException) {
                    errorOnReadable["bike"] = "$e"
                }
                bike = Bike(bikeToParse)

                var customFieldsToParse: JSONObject? = null
                try {
                    if (!source.isNull("custom_fields")) customFieldsToParse = source.getJSONObject("custom_fields")
                } catch (e: JSONException) {
                    errorOnReadable["custom_fields"] = "$e"
                }
                customFields = PCustomField(customFieldsToParse)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: json string, id, then access, bike and
     * customFields.
     */
    constructor(p: Parcel) : this() {
        p.readString()?.let { json = JSONObject(it) }
        p.readInt().let { id = it }
        access = p.readParcelable(Access::class.java.classLoader)
        bike = p.readParcelable(Bike::class.java.classLoader)
        customFields = p.readParcelable(PCustomField::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(json.toString())
        writeInt(id)
        writeParcelable(access, flags)
        writeParcelable(bike, flags)
        writeParcelable(customFields, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Modules> {
        override fun createFromParcel(parcel: Parcel): Modules = Modules(parcel)
        override fun newArray(size: Int): Array<Modules?> = arrayOfNulls(size)
    }
}
