/*
 * Models a wallet read from a backend JSON object and passes it between Android components as a
 * Parcelable. The JSON constructor reads fields in a nested chain: credit cards are read only
 * after a non-null id is found, and the balance only once the card array is present, so a missing
 * earlier field leaves later ones at their defaults. JSON errors for single fields are stored by
 * key in errorOnReadable instead of stopping construction. writeToParcel and the Parcel
 * constructor must keep the same field order: JSON text, id, cards, balance, then the error count
 * followed by key/value pairs.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import org.json.JSONException
import org.json.JSONObject

class PWallet(): PModel {

    /**
     * Stays -1 when the JSON has no readable id.
     */
    override var id = -1
    override var errorOnReadable = hashMapOf<String, String>()

    var defaultCreditCard : PCreditCard? = null

    override var json = JSONObject()
    // Default card first
    var creditcards = listOf<PCreditCard>()
        get() { return field.sortedBy {
            !it.isDefault
        } }
    /**
     * Stays -1.0 unless credit_balance is read.
     */
    var creditBalance = -1.0

    constructor(json:JSONObject): this() {
        try {
            this.json = json

            val p = this
            val id = try { if (!json.isNull("id")) json.getInt("id") else null } catch (e: JSONException) {
                this.errorOnReadable["id"] = e.toString()
                null
            }
            when {
                id != null -> {
                    this.id = id
                    val creditcards = try { if (!json.isNull("credit_cards")) json.getJSONArray("credit_cards") else null } catch (e: JSONException) {
                        p.errorOnReadable["credit_cards"] = e.toString()
                        null
                    }
                    creditcards?.let {
                        val list = mutableListOf<PCreditCard>()
                        for (i in 0 until it.length()) {
                            // Each array element must be a JSON object for this cast to succeed.
                            val jso = it.get(i) as JSONObject
                            list.add(PCreditCard(jso))
                        }
                        this.creditcards = list
                        val credit_balance = try { if (!json.isNull("credit_balance")) json.getDouble("credit_balance") else null } catch (e: JSONException) {
                            p.errorOnReadable["credit_balance"] = e.toString()
                            null
                        }
                        credit_balance?.let {
                            this.creditBalance = it
                        }

                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    constructor(parcel: Parcel) : this() {
        parcel.readString()?.let {
            json = JSONObject(it)
        }

        id = parcel.readInt()

        // Reads the array that writeTypedList wrote, so the stored order is the sorted order the
        // getter returned when writing.
        parcel.createTypedArray(PCreditCard.CREATOR)?.toList()?.let {
            creditcards = it
        }
        creditBalance = parcel.readDouble()
        // The error map arrives as a count followed by that many key and value string pairs.
        val count = parcel.readInt()
        for (i in 0 until count) {
            parcel.readString()?.let {key->
                parcel.readString()?.let {value->
                    errorOnReadable[key] = value
                }
            }
        }

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
        parcel.writeInt(id)
        parcel.writeTypedList(creditcards)
        parcel.writeDouble(creditBalance)
        parcel.writeInt(errorOnReadable.size)
        for (error in errorOnReadable) {
            parcel.writeString(error.key)
            parcel.writeString(error.value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PWallet> {
        override fun createFromParcel(parcel: Parcel): PWallet {
            return PWallet(parcel)
        }

        override fun newArray(size: Int): Array<PWallet?> {
            return arrayOfNulls(size)
        }
    }
}
