/*
 * Builds a promo code from a JSON object, or restores one from a Parcel and writes it back. The
 * JSON constructor reads each field through readField, which records JSON errors by key in
 * errorOnReadable. The Parcel constructor must read values in exactly the order writeToParcel
 * writes them, error entries included.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.getValue
import org.json.JSONException
import org.json.JSONObject

class PPromoCode : PModel {

    var name:String = ""
    var promoType:PromoType = PromoType.SUBTRACTION
    /**
     * Stays -1 when amount is absent or unreadable, because the JSON constructor then leaves it
     * unset.
     */
    var amount:Float = -1f

    constructor() {
    }
    @Throws(JSONException::class)
    constructor(json: JSONObject?) {
        if (json == null) return
        try {
            // This must come before the reads, because readField checks and reads this.json rather
            // than the parameter.
            this.json = json
            // Fields are read in order, and any absent one returns early. For example, a missing
            // "name" leaves name, promoType and amount at their defaults while id is already set.
            this.id = readField("id") { json.getInt(it) } ?: return

            this.name = readField("name") { json.getString(it) } ?: return

            this.promoType = readField("promo_type") { json.getString(it) }?.let { PromoType.values().getValue(it) as PromoType } ?: return

            this.amount = readField("amount") { json.getDouble(it).toFloat() } ?: return


        } catch (e:JSONException) {
            e.printStackTrace()
        }
    }

    // Parcelable constructor
    constructor(parcel: Parcel) {
        json = parcel.readString()?.let { JSONObject(it) } ?: JSONObject()
        id = parcel.readInt()
        name = parcel.readString() ?: name
        promoType = parcel.readString()
                ?.let { PromoType.values().getValue(it) as PromoType } ?: promoType
        amount = parcel.readFloat()

        // Error entries follow as a count, then key/value string pairs, mirroring writeToParcel.
        val errorLength = parcel.readInt()
        (0 until errorLength)
                .forEach {
                    // A null key or value skips only that pair.
                    val key = parcel.readString() ?: return@forEach
                    val error = parcel.readString() ?: return@forEach
                    errorOnReadable[key] = error
                }
    }

    override var errorOnReadable: HashMap<String, String> = HashMap()
    override var json: JSONObject = JSONObject()
    override var id: Int = -1

    // Reads a field, or null when it is missing or null; a JSONException is recorded under its key
    private inline fun <T> readField(key: String, getter: (String) -> T): T? {
        // isNull is also true for absent keys, so both cases yield null without adding an error
        // entry.
        if (json.isNull(key)) return null
        return try {
            getter(key)
        } catch (e: JSONException) {
            errorOnReadable[key] = e.toString()
            null
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
        parcel.writeInt(id)
        parcel.writeString(name)
        // Stored in its string form; the Parcel constructor maps it back through getValue.
        parcel.writeString(promoType.stringValue)
        parcel.writeFloat(amount)
        parcel.writeInt(errorOnReadable.size)
        errorOnReadable.forEach {
            parcel.writeString(it.key)
            parcel.writeString(it.value)
        }
    }

    companion object CREATOR : Parcelable.Creator<PPromoCode> {
        override fun createFromParcel(parcel: Parcel): PPromoCode {
            return PPromoCode(parcel)
        }

        override fun newArray(size: Int): Array<PPromoCode?> {
            return arrayOfNulls(size)
        }
    }
}
