/*
 * Holds a bus profile (brand, color, model, plate) with a nested driver record, built either from
 * a JSON object or from an Android Parcel. The JSON constructors keep the source object in json
 * and copy named keys into fields, keeping the empty-string defaults wherever readString gives
 * null. Parcel data is read back by position, so each writeToParcel and its matching Parcel
 * constructor must handle fields in the same order. The driver record is nested inside the bus
 * profile's parcel through writeParcelable, and errorOnReadable travels as a count followed by key
 * and value string pairs.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import org.json.JSONException
import org.json.JSONObject

class PBusProfile : PModel {
    override var errorOnReadable: HashMap<String, String> = HashMap()
    override var id: Int = -1
    override var json: JSONObject = JSONObject()
    var brand = ""
    var color = ""
    var model = ""
    var plate = ""
    var driverInfo = PDriverInfo()

    constructor()

    @Throws(JSONException::class)
    constructor(json: JSONObject?) {
        if (json != null) {
            try {
                this.json = json

                brand = readString("brand") ?: brand
                color = readString("color") ?: color
                model = readString("model") ?: model
                plate = readString("plate") ?: plate
                // When there is no "driver" object, the driver is built from an empty JSONObject,
                // so its firstName and phoneNumber stay "".
                driverInfo = PDriverInfo(readJSON("driver") ?: JSONObject())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reads in the same order writeToParcel writes: json, brand, color, model and plate, then the
     * driver, then the error map.
     */
    constructor(parcel: Parcel) : this() {
        parcel.readString()?.let { json = JSONObject(it) }
        parcel.readString()?.let { brand = it }
        parcel.readString()?.let { color = it }
        parcel.readString()?.let { model = it }
        parcel.readString()?.let { plate = it }
        // The driver was written with writeParcelable, so it is read back using PDriverInfo's
        // class loader.
        parcel.readParcelable<PDriverInfo>(PDriverInfo::class.java.classLoader)?.let { driverInfo = it }

        // The count written before the map tells how many key and value string pairs follow, key
        // first.
        val size = parcel.readInt()
        for (i in 0 until size) {
            parcel.readString()?.let { key ->
                parcel.readString()?.let { value ->
                    errorOnReadable[key] = value
                }
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
        parcel.writeString(brand)
        parcel.writeString(color)
        parcel.writeString(model)
        parcel.writeString(plate)
        parcel.writeParcelable(driverInfo, flags)
        parcel.writeInt(errorOnReadable.size)
        for (errorPair in errorOnReadable) {
            parcel.writeString(errorPair.key)
            parcel.writeString(errorPair.value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR to rebuild PBusProfile instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PBusProfile> {
        override fun createFromParcel(parcel: Parcel): PBusProfile {
            return PBusProfile(parcel)
        }

        override fun newArray(size: Int): Array<PBusProfile?> {
            return arrayOfNulls(size)
        }
    }

    class PDriverInfo : PModel {
        override var id: Int = -1
        override var json: JSONObject = JSONObject()
        override var errorOnReadable: HashMap<String, String> = HashMap()
        var firstName: String = ""
        var phoneNumber: String = ""

        constructor()

        constructor(json: JSONObject) {
            this.json = json

            // Uses the snake_case keys "first_name" and "phone_number"; a null result keeps the ""
            // default.
            firstName = readString("first_name") ?: firstName
            phoneNumber = readString("phone_number") ?: phoneNumber
        }

        /**
         * Unlike the bus profile, the driver parcel includes id, in the order json, id, firstName,
         * phoneNumber, then the error map.
         */
        constructor(parcel: Parcel) : this() {
            parcel.readString()?.let { json = JSONObject(it) }
            id = parcel.readInt()
            parcel.readString()?.let { firstName = it }
            parcel.readString()?.let { phoneNumber = it }

            val size = parcel.readInt()
            for (i in 0 until size) {
                parcel.readString()?.let { key ->
                    parcel.readString()?.let { value ->
                        errorOnReadable[key] = value
                    }
                }
            }
        }

        /**
         * The write order here must match the PDriverInfo Parcel constructor exactly.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(json.toString())
            dest.writeInt(id)
            dest.writeString(firstName)
            dest.writeString(phoneNumber)
            dest.writeInt(errorOnReadable.size)
            for (errorPair in errorOnReadable) {
                dest.writeString(errorPair.key)
                dest.writeString(errorPair.value)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PDriverInfo> {
            override fun createFromParcel(parcel: Parcel): PDriverInfo {
                return PDriverInfo(parcel)
            }

            override fun newArray(size: Int): Array<PDriverInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
