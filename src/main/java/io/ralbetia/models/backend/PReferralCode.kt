/*
 * Holds a promo code model with an id, name, promo type, amount and usage counter, filled either
 * from a JSON object or from an Android Parcel. The JSON path reads each key and falls back to a
 * default when the read yields null. The Parcel path reads values back in the same order
 * writeToParcel writes them, ending with the errorOnReadable pairs.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.StringRepresentable
import io.ralbetia.models.frontend.getValue
import org.json.JSONException
import org.json.JSONObject

class PReferralCode(json: JSONObject?) : PModel {
    
    override var json: JSONObject = JSONObject()
    override var errorOnReadable: HashMap<String, String> = HashMap()

    override var id: Int = -1
    var name: String = ""
    var promoType = PromoType.PERCENTAGE
    var amount: Double = -1.0
    var usageCounter: Int = 0

    constructor() : this(null)

    init {
        if (json != null) {
            try {
                //set json and mapping data
                this.json = json
                id = readFromJson<Int>("id") ?: -1
                name = readFromJson<String>("name") ?: ""
                // When promo_type yields null, the string "PERCENTAGE" is looked up instead;
                // getValue works on StringRepresentable, so its result is cast back to PromoType.
                promoType = (PromoType.values() as Array<StringRepresentable>)
                    .getValue(readFromJson<String>("promo_type") ?: "PERCENTAGE") as PromoType
                amount = readFromJson<Double>("amount") ?: -1.0
                usageCounter = readFromJson<Int>("usage_counter") ?: 0
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Delegating to this(null) starts every field at its default, so a null string read below
     * keeps that default.
     */
    constructor(parcel: Parcel) : this(null) {
        parcel.readString()?.let { json = JSONObject(it) }
        id = parcel.readInt()
        parcel.readString()?.let { name = it }
        parcel.readString()?.let {
            promoType = (PromoType.values() as Array<StringRepresentable>).getValue(it) as PromoType
        }
        amount = parcel.readDouble()
        usageCounter = parcel.readInt()

        // Restore error on readable
        for (i in 0 until parcel.readInt()) {
            val key = parcel.readString() ?: continue
            val value = parcel.readString() ?: continue
            errorOnReadable[key] = value
        }
    }

    /**
     * The write order here must match the read order in the Parcel constructor exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(promoType.stringValue)
        parcel.writeDouble(amount)
        parcel.writeInt(usageCounter)

        // Save error on readable
        parcel.writeInt(errorOnReadable.size)
        for ((key, value) in errorOnReadable) {
            parcel.writeString(key)
            parcel.writeString(value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR to rebuild Parcelable objects, which the
     * companion's name provides.
     */
    companion object CREATOR : Parcelable.Creator<PReferralCode> {
        override fun createFromParcel(parcel: Parcel): PReferralCode {
            return PReferralCode(parcel)
        }

        override fun newArray(size: Int): Array<PReferralCode?> {
            return arrayOfNulls(size)
        }
    }
}
