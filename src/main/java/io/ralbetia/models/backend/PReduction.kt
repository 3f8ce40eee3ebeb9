/*
 * A discount profile read from backend JSON that travels in Parcels as the text of that JSON. The
 * JSON constructor keeps the object and fills each field from it. The parcel constructor and
 * writeToParcel pass only that text, so every field is read again when the object is unparcelled.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * A discount profile: a percentage off or an amount taken off the price of each passenger it
 * applies to.
 */
class PReduction() : PModel {
    override var json: JSONObject = JSONObject()
    override var id: Int = -1
    override var errorOnReadable: HashMap<String, String> = HashMap()

    var name: String = ""
    var value: Double = 0.0
    var reductionType: ReductionType = ReductionType.PERCENTAGE
    var externalIdentifier: String = ""

    enum class ReductionType { PERCENTAGE, SUBSTRACTION }

    /** Fields that are absent or of another type keep their defaults, recorded under their key. */
    constructor(json: JSONObject) : this() {
        // json is assigned first because every read below uses it; an absent key keeps its default
        // and records nothing.
        this.json = json
        id = readOrPutErrorOnFail("id") ?: id
        name = readOrPutErrorOnFail("name") ?: name
        value = readOrPutErrorOnFail("value") ?: value
        // The name must match exactly: "PERCENTAGE" matches, while "percentage" or an unknown type
        // keeps PERCENTAGE and records nothing.
        reductionType = readOrPutErrorOnFail<String>("discount_type")?.let { type -> ReductionType.values().firstOrNull { it.name == type } } ?: reductionType
        externalIdentifier = readOrPutErrorOnFail("external_identifier") ?: externalIdentifier
    }

    /**
     * A null string is parsed as "{}", which gives a reduction with every default.
     */
    constructor(parcel: Parcel) : this(JSONObject(parcel.readString() ?: "{}"))

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(json.toString())

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PReduction> {
        override fun createFromParcel(parcel: Parcel): PReduction = PReduction(parcel)
        override fun newArray(size: Int): Array<PReduction?> = arrayOfNulls(size)

        /** The profile of a group of applicable profiles: its first entry (an empty group gives the defaults). */
        fun fromProfile(profiles: JSONArray): PReduction = PReduction(profiles.optJSONObject(0) ?: JSONObject())
    }
}
