/*
 * Models a saved payment card read from a backend JSON object, keeping the raw JSON and a map of
 * field read errors next to the parsed values. The JSON constructor fills fields in a fixed order
 * and returns at the first field whose reader gives null, so that field and every later one keep
 * their defaults. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order. Both end with the error map, sent as a count followed by key and value strings.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import org.json.JSONException
import org.json.JSONObject

class PCreditCard : PModel {

    /**
     * Data digested
     */
    var name: String = ""
    var brand: String = ""
    var lastFour: String = ""
    var expiredMonth: Int = 0
    var expiredYear: Int = 0
    var isExpired: Boolean = false
    var isDefault: Boolean = false

    /**
    * Json handler and error handler
    */
    override var id: Int = -1
    override var json: JSONObject = JSONObject()
    override var errorOnReadable: HashMap<String, String> = hashMapOf()

    /**
     * Constructors
     */
    constructor() : super()

    constructor(json: JSONObject) : this() {

        try {

            this.json = json

            // read all required fields

            this.id = json.readAsInt("id", errorOnReadable)                 ?: return
            // Keys here differ from property names, for example "last4" fills lastFour and
            // "exp_month" fills expiredMonth.
            this.lastFour = json.readAsString("last4", errorOnReadable)     ?: return
            this.brand = json.readAsString("brand", errorOnReadable)        ?: return
            this.isDefault = json.readAsBoolean("default", errorOnReadable) ?: return
            this.isExpired = json.readAsBoolean("expired", errorOnReadable) ?: return
            this.expiredMonth = json.readAsInt("exp_month", errorOnReadable) ?: return
            this.expiredYear = json.readAsInt("exp_year", errorOnReadable) ?: return
            this.name = json.readAsString("name", errorOnReadable) ?: return

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Parcelable
     */
    constructor(parcel: Parcel) : this() {

        // This read order must match the write order in writeToParcel exactly, or later values
        // land in the wrong fields.
        parcel.readString()?.let { this.json = JSONObject(it) }
        this.id = parcel.readInt()
        this.expiredMonth = parcel.readInt()
        this.expiredYear = parcel.readInt()

        parcel.readString()?.let { this.brand = it }
        parcel.readString()?.let { this.lastFour = it }
        // Booleans travel as a single byte, and any nonzero byte reads back as true.
        parcel.readByte().run { this != 0.toByte() }.run { this@PCreditCard.isExpired = this }
        parcel.readByte().run { this != 0.toByte() }.run { this@PCreditCard.isDefault = this }
        parcel.readString()?.let { this.name = it }

        // error on readable
        val listSize = parcel.readInt()

        (0 until listSize).forEach {
            parcel.readString()?.let { key ->
                parcel.readString()?.let { value ->
                    errorOnReadable.put(key, value)
                }
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
        parcel.writeInt(id)
        parcel.writeInt(expiredMonth)
        parcel.writeInt(expiredYear)
        parcel.writeString(brand)
        parcel.writeString(lastFour)
        parcel.writeByte(if (isExpired) 1 else 0)
        parcel.writeByte(if (isDefault) 1 else 0)
        parcel.writeString(name)

        // error on readable
        parcel.writeInt(errorOnReadable.size)
        errorOnReadable.forEach {
            parcel.writeString(it.key)
            parcel.writeString(it.value)
        }
    }

    /**
     * Zero declares no special contents, such as file descriptors, in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PCreditCard> {
        override fun createFromParcel(parcel: Parcel): PCreditCard {
            return PCreditCard(parcel)
        }

        override fun newArray(size: Int): Array<PCreditCard?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Custom methods
     */
    fun getExpiratedDateFormatted(): String {
        // Single-digit months are padded and the year is not, so month 3 with year 27 gives
        // "03/27".
        val month = if (expiredMonth < 10) "0${expiredMonth.toString()}" else expiredMonth.toString()
        return "$month/$expiredYear"
    }
}
