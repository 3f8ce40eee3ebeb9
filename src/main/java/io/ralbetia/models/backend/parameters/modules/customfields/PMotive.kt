package io.ralbetia.models.backend.parameters.modules.customfields

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Model of a motive.
 */
class PMotive() : PModel {

    override var id: Int = -1
    override var errorOnReadable: HashMap<String, String> = HashMap()
    override var json: JSONObject = JSONObject()

    /** The motive's display name */
    var displayName: String = ""
    /** The motive's type */
    var type: String = ""
    /** Is the motive readable */
    var isReadable: Boolean = false
    /** Is the motive writable */
    var isWritable: Boolean = false
    /** Is the motive required */
    var isRequired: Boolean = false
    /** The motive's options */
    var options: List<PMotiveReason>? = null

    /**
     * Constructor of the class.
     *
     * @param json Contains the json representing the motive.
     */
    constructor(json: JSONObject) : this() {
        this.json = json

        // Each field is read on its own. A missing or JSON-null key keeps the default. A value of
        // the wrong type records the exception text in errorOnReadable under the JSON key, and
        // parsing goes on with the next field.
        try { if (!json.isNull("display_name")) displayName = json.getString("display_name") } catch (e: JSONException) { errorOnReadable["display_name"] = e.toString() }
        try { if (!json.isNull("type")) type = json.getString("type") } catch (e: JSONException) { errorOnReadable["type"] = e.toString() }
        try { if (!json.isNull("is_readable")) isReadable = json.getBoolean("is_readable") } catch (e: JSONException) { errorOnReadable["is_readable"] = e.toString() }
        try { if (!json.isNull("is_writable")) isWritable = json.getBoolean("is_writable") } catch (e: JSONException) { errorOnReadable["is_writable"] = e.toString() }
        try { if (!json.isNull("is_required")) isRequired = json.getBoolean("is_required") } catch (e: JSONException) { errorOnReadable["is_required"] = e.toString() }

        var optionsJson: JSONArray? = null
        try { if (!json.isNull("options")) optionsJson = json.getJSONArray("options") } catch (e: JSONException) { errorOnReadable["options"] = e.toString() }
        // This is null when "options" is absent, JSON null or not an array, and an empty list for
        // [].
        options = formatList(optionsJson)
    }

    /**
     * Constructor to create a PMotive from a Parcel. Used by Parcelable.
     *
     * @param parcel The parcel containing the motive's information.
     */
    constructor(parcel: Parcel) : this() {
        // Fields must be read in the same order writeToParcel writes them: display name, type,
        // the three flags, the json text, then the options. Reordering either side shifts every
        // later value. A null string
        // leaves the default empty string.
        parcel.readString()?.let { displayName = it }
        parcel.readString()?.let { type = it }
        // Any non-zero byte reads as true.
        isReadable = parcel.readByte().toInt() != 0
        isWritable = parcel.readByte().toInt() != 0
        isRequired = parcel.readByte().toInt() != 0
        parcel.readString()?.let { json = JSONObject(it) }
        options = parcel.createTypedArrayList(PMotiveReason.CREATOR)
    }

    /**
     * The write order here is the contract for the Parcel constructor. Flags travel as single
     * bytes, 1 for true and 0 for false.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(displayName)
        parcel.writeString(type)
        parcel.writeByte((if (isReadable) 1 else 0).toByte())
        parcel.writeByte((if (isWritable) 1 else 0).toByte())
        parcel.writeByte((if (isRequired) 1 else 0).toByte())
        parcel.writeString(json.toString())
        parcel.writeTypedList(options)
    }

    /**
     * Formats the json array given into a list of PMotiveReason.
     *
     * @param jsonArray The json array to format
     * @return The list created, or null if the jsonArray was null
     */
    private fun formatList(jsonArray: JSONArray?): ArrayList<PMotiveReason>? {
        if (jsonArray == null) {
            return null
        }

        val list = ArrayList<PMotiveReason>()

        for (i in 0 until jsonArray.length()) {
            // Each element is cast to JSONObject, so a non-object entry throws ClassCastException,
            // which the JSONException handlers do not catch. Reasons keep the array order.
            list.add(PMotiveReason(jsonArray.get(i) as JSONObject))
        }

        return list
    }

    /**
     * 0 means no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable framework finds it as the static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<PMotive> {
        override fun createFromParcel(parcel: Parcel): PMotive {
            return PMotive(parcel)
        }

        override fun newArray(size: Int): Array<PMotive?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Model for motive reasons.
     */
    class PMotiveReason() : PModel {
        override var id: Int = -1
        override var json: JSONObject = JSONObject()
        override var errorOnReadable: HashMap<String, String> = HashMap()

        /** The reason's display name */
        var display: String = ""
        /** The reason's key */
        var key: String = ""
        /** The reason's order */
        var order: Int = -1

        /**
         * Constructor of the class.
         *
         * @param json Contains the json representing the motive's reason.
         */
        constructor(json: JSONObject) : this() {
            this.json = json

            // id stays -1 when the key is absent or null. A non-integer value is logged in
            // errorOnReadable instead.
            try { if (!json.isNull("id")) id = json.getInt("id") } catch (e: JSONException) { errorOnReadable["id"] = e.toString() }
            try { if (!json.isNull("display")) display = json.getString("display") } catch (e: JSONException) { errorOnReadable["display"] = e.toString() }
            try { if (!json.isNull("key")) key = json.getString("key") } catch (e: JSONException) { errorOnReadable["key"] = e.toString() }
        }

        /**
         * Constructor to create a PMotiveReason from a Parcel. Used by Parcelable.
         *
         * @param parcel The parcel containing the reason's information.
         */
        constructor(parcel: Parcel) : this() {
            // This order must match writeToParcel: json text, id, display, then key. The json is
            // rebuilt from its string form, so a malformed string would throw JSONException here.
            parcel.readString()?.let { json = JSONObject(it) }
            id = parcel.readInt()
            parcel.readString()?.let { display = it }
            parcel.readString()?.let { key = it }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(json.toString())
            parcel.writeInt(id)
            parcel.writeString(display)
            parcel.writeString(key)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PMotiveReason> {
            override fun createFromParcel(parcel: Parcel): PMotiveReason {
                return PMotiveReason(parcel)
            }

            override fun newArray(size: Int): Array<PMotiveReason?> {
                return arrayOfNulls(size)
            }
        }
    }
}
