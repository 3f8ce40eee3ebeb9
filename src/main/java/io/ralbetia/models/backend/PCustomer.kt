/*
 * A customer model that can be built from a backend JSON object or from an Android Parcel, and
 * written back to a Parcel. The JSON constructor reads each field in its own try. A key that is
 * missing or null keeps the field's default, and a failed read stores the exception text in
 * errorOnReadable under that JSON key. The Parcel holds no keys, so writeToParcel and the Parcel
 * constructor must keep exactly the same field order, and CREATOR rebuilds instances from that
 * stream.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.PUser
import org.json.JSONException
import org.json.JSONObject

class PCustomer : PUser, PModel {

    override var json: JSONObject = JSONObject()

    override var id: Int = -1
    override var firstName: String = ""
    override var lastName: String = ""
    override var email: String = ""
    override var phoneNumber: String = ""

    /**
     * Backend returns "customer_id"
     */
    var customerId: Int = -1

    override var errorOnReadable: HashMap<String, String> = HashMap()

    /**
     * Only the JSON constructor sets fullName and initialName; neither is written to the Parcel,
     * so an unparcelled copy keeps them as "".
     */
    var fullName: String = ""
        private set
    var initialName: String = ""
        private set

    var isPhoneValidated: Boolean = false
    var optInMarket: Boolean = false

    override var token: String? = null

    var reductions: List<PReduction>? = null
    var referralCode: PReferralCode? = null
    var lastBookingToRate: PBooking? = null
    var favorites: PFavorites? = null
    var territoryKey: String? = null

    constructor()

    /**
     * Reads fields in the exact order writeToParcel writes them. A null string leaves the field's
     * default in place.
     */
    constructor(parcel: Parcel) : this() {
        parcel.readString()?.let { json = JSONObject(it) }

        token = parcel.readString()
        id = parcel.readInt()
        parcel.readString()?.let { firstName = it }
        parcel.readString()?.let { lastName = it }
        parcel.readString()?.let { email = it }
        parcel.readString()?.let { phoneNumber = it }
        customerId = parcel.readInt()
        // Booleans travel as one byte, and any non-zero byte reads back as true.
        isPhoneValidated = parcel.readByte() != 0.toByte()

        optInMarket = parcel.readByte() != 0.toByte()

        parcel.readString()?.let { territoryKey = it }

        lastBookingToRate = parcel.readParcelable(PBooking::class.java.classLoader)
        favorites = parcel.readParcelable(PFavorites::class.java.classLoader)

        // Pairs with writeTypedList. A null list is written as length -1, reads back as null, and
        // leaves reductions null.
        parcel.createTypedArray(PReduction)?.let { reductions = it.asList() }

        // Error map: entry count followed by key/value pairs
        repeat(parcel.readInt()) {
            parcel.readString()?.let { key ->
                parcel.readString()?.let { value ->
                    errorOnReadable[key] = value
                }
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())

        parcel.writeString(token)
        parcel.writeInt(id)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(email)
        parcel.writeString(phoneNumber)
        parcel.writeInt(customerId)
        parcel.writeByte(if (isPhoneValidated) 1 else 0)

        parcel.writeByte(if (optInMarket) 1 else 0)
        parcel.writeString(territoryKey)
        parcel.writeParcelable(lastBookingToRate, flags)
        parcel.writeParcelable(favorites, flags)
        parcel.writeTypedList(reductions)
        // The count goes first so that the reader's repeat knows how many key/value pairs follow.
        parcel.writeInt(errorOnReadable.size)
        errorOnReadable.forEach {
            parcel.writeString(it.key)
            parcel.writeString(it.value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android uses to
     * rebuild Parcelable objects.
     */
    companion object CREATOR : Parcelable.Creator<PCustomer> {
        override fun createFromParcel(parcel: Parcel): PCustomer {
            return PCustomer(parcel)
        }

        override fun newArray(size: Int): Array<PCustomer?> {
            return arrayOfNulls(size)
        }
    }

    constructor(json: JSONObject) {
        this.json = json

        try {
            // Fistname & lastname are NotNull
            id = try { if (!json.isNull("id")) json.getInt("id") else null } catch (e: JSONException) { errorOnReadable["id"] =  e.toString(); null } ?: id
            customerId = try { if (!json.isNull("customer_id")) json.getInt("customer_id") else null } catch (e: JSONException) { errorOnReadable["customer_id"] =  e.toString(); null } ?: customerId
            firstName = try { if (!json.isNull("first_name")) json.getString("first_name") else null } catch (e: JSONException) { errorOnReadable["first_name"] =  e.toString(); null } ?: firstName
            lastName = try { if (!json.isNull("last_name")) json.getString("last_name") else null } catch (e: JSONException) { errorOnReadable["last_name"] =  e.toString(); null } ?: lastName
            fullName = "$firstName $lastName"
            // For "Ada" and "Lovelace" this gives "AL". An empty first or last name makes [0]
            // throw an index exception, which the JSONException catch below does not handle.
            initialName = "${firstName[0]}${lastName[0]}"
            email = try { if (!json.isNull("email")) json.getString("email") else null } catch (e: JSONException) { errorOnReadable["email"] =  e.toString(); null } ?: email
            phoneNumber = try { if (!json.isNull("phone_number")) json.getString("phone_number") else null } catch (e: JSONException) { errorOnReadable["phone_number"] =  e.toString(); null } ?: phoneNumber

            isPhoneValidated = try { if (!json.isNull("is_phone_validated")) json.getBoolean("is_phone_validated") else null } catch (e: JSONException) { errorOnReadable["is_phone_validated"] =  e.toString(); null } ?: isPhoneValidated

            // This field has no ?: fallback, so a missing, null or unreadable value leaves
            // territoryKey null.
            territoryKey = try { if (!json.isNull("territory_key")) json.getString("territory_key") else null } catch (e: JSONException) { errorOnReadable["territory_key"] =  e.toString(); null }

            optInMarket = try { if (!json.isNull("opt_in_market")) json.getBoolean("opt_in_market") else null } catch (e: JSONException) { errorOnReadable["opt_in_market"] =  e.toString(); null } ?: optInMarket

            val res = try { if (!json.isNull("last_reservation_to_rate")) json.getJSONObject("last_reservation_to_rate") else null } catch (e: JSONException) { errorOnReadable["last_reservation_to_rate"] =  e.toString(); null }
            // lastBookingToRate is built only when the nested object is present and readable.
            res?.let { lastBookingToRate = PBooking(it) }


            // ?: return leaves the constructor when favorites is missing, null or unreadable, so
            // favorites stays null. Because this is the last step, no other field is skipped.
            val fav = try { if (!json.isNull("favorites")) json.getJSONObject("favorites") else null } catch (e: JSONException) { errorOnReadable["favorites"] =  e.toString(); null } ?: return
            favorites = PFavorites(fav)

        } catch (e: JSONException) {
            // Catches only a JSONException not handled by a per-field try, so fields after the
            // failing step keep their defaults.
            e.printStackTrace()
        }

    }

}
