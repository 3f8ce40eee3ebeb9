/*
 * Holds two optional positions, home and office, built either from a JSON object or from a Parcel,
 * and writes itself back to a Parcel. The JSON constructor keeps the raw object, keeps id at -1
 * unless an id is read, and wraps each nested object in a PPosition. The Parcel constructor must
 * read in exactly the order writeToParcel writes: JSON string, id, home, office, then an error
 * count followed by that many key and value strings.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import org.json.JSONException
import org.json.JSONObject

class PFavorites: PModel {
    override var json: JSONObject = JSONObject()
    override var id: Int = -1
    var home: PPosition? = null
    var office: PPosition? = null
    override var errorOnReadable: HashMap<String, String> = HashMap()

    constructor()

    // Json parse Constructor
    @Throws(JSONException::class)
    constructor(json: JSONObject?) : this() {
        // A null object leaves the empty JSON object, id -1 and both positions null.
        if (json == null) return
        this.json = json

        try {

            this.id = readIdFromJSON(json) ?: this.id

            val homeJson = readJSONObjectFromJSON(json, "home")
            if (homeJson != null) {
                this.home = PPosition(json= homeJson)
            }

            val officeJson = readJSONObjectFromJSON(json, "office")
            if (officeJson != null) {
                this.office = PPosition(json = officeJson)
            }

        }catch (e: JSONException){
            e.printStackTrace()
        }

    }

    // Parcelable Constructor

    constructor(parcel: Parcel) : this() {
        val jsonString = parcel.readString()
        if (jsonString != null)
            this.json = JSONObject(jsonString)

        this.id = parcel.readInt()

        // A null position written by writeParcelable reads back as null, so the field stays null.
        val ph = parcel.readParcelable<PPosition?>(PPosition::class.java.classLoader)
        if (ph != null)
            this.home = ph

        val po = parcel.readParcelable<PPosition?>(PPosition::class.java.classLoader)
        if (po != null)
            this.office = po

        var err = parcel.readInt()
        // err is decremented before each read so that a continue still moves the loop toward zero.
        while(err > 0){
            err--
            // A missing key skips reading its value
            val error = parcel.readString() ?: continue
            val value = parcel.readString() ?: continue
            this.errorOnReadable[error] = value
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.json.toString())
        parcel.writeInt(this.id)
        parcel.writeParcelable(this.home, flags)
        parcel.writeParcelable(this.office, flags)
        // The count goes first so the reader knows how many pairs follow; for example, two errors
        // write 2 and then four strings.
        parcel.writeInt(this.errorOnReadable.size)
        for (err in this.errorOnReadable) {
            parcel.writeString(err.key)
            parcel.writeString(err.value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PFavorites> {
        override fun createFromParcel(parcel: Parcel): PFavorites {
            return PFavorites(parcel)
        }

        override fun newArray(size: Int): Array<PFavorites?> {
            return arrayOfNulls(size)
        }
    }


}
