/*
 * Holds a driver's latitude and longitude, read from a JSON object's lat and lng keys, and carries
 * them through an Android Parcel. Both coordinates start at -1.0. id stays -1 unless a Parcel
 * supplies one, because the JSON constructor never reads an id.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import org.json.JSONObject

class PDriverLocation() : PModel
{
    override var errorOnReadable : HashMap<String, String> = HashMap()
    override var id              : Int                     = -1
    override var json            : JSONObject              = JSONObject()

    var latitude                 : Double                  = -1.0
    var longitude                : Double                  = -1.0

    constructor(json: JSONObject?): this()
    {
        if (json != null)
        {
            this.json = json

            // Unlike PDriver, a missing key does not stop reading: each coordinate falls back to
            // its current value, so a JSON with only lat leaves longitude at -1.0.
            this.latitude               = getModelFieldSafelyFromJson<Double>(json, this, "lat") ?: latitude
            this.longitude              = getModelFieldSafelyFromJson<Double>(json, this, "lng") ?: longitude
        }
    }

    constructor(parcel: Parcel) : this()
    {
        val json = parcel.readString()
        if (json != null)
            this.json = JSONObject(json)

        // The read order must match writeToParcel: json, id, latitude, longitude.
        this.id                 = parcel.readInt()

        this.latitude           = parcel.readDouble()
        this.longitude          = parcel.readDouble()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        parcel.writeString(json.toString())

        parcel.writeInt(id)

        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    override fun describeContents(): Int
    {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PDriverLocation>
    {
        override fun createFromParcel(parcel: Parcel): PDriverLocation
        {
            return PDriverLocation(parcel)
        }

        override fun newArray(size: Int): Array<PDriverLocation?>
        {
            return arrayOfNulls(size)
        }
    }
}
