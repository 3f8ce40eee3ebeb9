/*
 * Models a driver account that can be filled from a backend JSON object or rebuilt from an Android
 * Parcel, and written back to one. The JSON constructor keeps the source object and copies id,
 * names, email and phone number; token is set only from a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order, because a Parcel is read back by position.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.PUser
import org.json.JSONException
import org.json.JSONObject

class PDriver() : PUser, PModel
{
    override var json          : JSONObject           = JSONObject()
    override var token         : String?              = null
    override var id            : Int                  = -1
    override var firstName     : String               = ""
    override var lastName      : String               = ""
    override var email         : String               = ""
    override var phoneNumber   : String               = ""
    override var errorOnReadable: HashMap<String, String> = HashMap()

    constructor(json: JSONObject): this()
    {
        try
        {
            // json is stored first, so it holds the whole source object even when field reading
            // stops early.
            this.json = json
            // Reading stops at the first missing or unreadable field
            this.id          = getModelFieldSafelyFromJson<Int>(json, this, "id") ?: return
            this.firstName   = getModelFieldSafelyFromJson<String>(json, this, "first_name") ?: return
            this.lastName    = getModelFieldSafelyFromJson<String>(json, this, "last_name") ?: return
            this.email       = getModelFieldSafelyFromJson<String>(json, this, "email") ?: return
            this.phoneNumber = getModelFieldSafelyFromJson<String>(json, this, "phone_number") ?: return
        }
        catch (exception: JSONException)
        {
            exception.printStackTrace()
        }
    }

    constructor(parcel: Parcel) : this()
    {
        // Reads follow the order of writeToParcel: json, token, id, the four strings, then the
        // error map count and its pairs.
        val json = parcel.readString()
        if (json != null)
            this.json = JSONObject(json)
        this.token = parcel.readString()
        this.id = parcel.readInt()
        val firstName = parcel.readString()
        // A null string from the Parcel leaves the empty default in place.
        if (firstName != null)
            this.firstName = firstName
        val lastName = parcel.readString()
        if (lastName != null)
            this.lastName = lastName
        val email = parcel.readString()
        if (email != null)
            this.email = email
        val phoneNumber = parcel.readString()
        if (phoneNumber != null)
            this.phoneNumber = phoneNumber
        // size is the entry count written ahead of the errorOnReadable pairs.
        val size = parcel.readInt()
        for (i in 0 until size)
        {
            val key = parcel.readString() ?: continue
            val value = parcel.readString() ?: continue
            this.errorOnReadable[key] = value
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        // The JSON goes in as its string form, and the Parcel constructor parses it back into a
        // JSONObject.
        parcel.writeString(json.toString())
        parcel.writeString(token)
        parcel.writeInt(id)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(email)
        parcel.writeString(phoneNumber)
        parcel.writeInt(errorOnReadable.size)
        for ((key, value) in errorOnReadable)
        {
            parcel.writeString(key)
            parcel.writeString(value)
        }
    }

    override fun describeContents(): Int
    {
        // Zero means the contents carry no file descriptors.
        return 0
    }

    // Android finds this companion by the name CREATOR and uses it to rebuild PDriver instances
    // from a Parcel.
    companion object CREATOR : Parcelable.Creator<PDriver>
    {
        override fun createFromParcel(parcel: Parcel): PDriver
        {
            return PDriver(parcel)
        }

        override fun newArray(size: Int): Array<PDriver?>
        {
            return arrayOfNulls(size)
        }
    }
}
