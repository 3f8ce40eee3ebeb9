/*
 * Holds a request field as its raw backend JSON plus a PMotive built from it, and carries both
 * across Android parcels. The JSON constructor keeps the object and builds the motive from its
 * "motive" key. writeToParcel writes the JSON string and then the motive, and the parcel
 * constructor reads them back in that same order, so the two must change together.
 */
package io.ralbetia.models.backend.parameters.modules.customfields

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.read
import org.json.JSONException
import org.json.JSONObject

class PRequestField : PModel {


    var motive: PMotive = PMotive()

    /* Model override */

    override var id = -1
    override var errorOnReadable: HashMap<String, String> = HashMap()
    override var json: JSONObject = JSONObject()

    /* Constructors */

    constructor()

    constructor(parcel: Parcel) {
        val jsonString = parcel.readString()
        if (jsonString != null) {
            json = JSONObject(jsonString)
        }
        // If the parcel holds no motive, the default PMotive is kept.
        parcel.readParcelable<PMotive>(PMotive::class.java.classLoader)?.let { motive = it }
    }

    constructor(rawData: JSONObject?) {
        if (rawData != null) {
            try {
                json = rawData

                // If "motive" is absent or null, read gives null and an empty JSONObject is used;
                // a value that is not an object is recorded in errorOnReadable.
                motive = PMotive(read(rawData, "motive", JSONObject::class.java) ?: JSONObject())
            }
            catch(je : JSONException) {
                je.printStackTrace()
            }
        }
    }


    /* Parcelable */

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
        parcel.writeParcelable(motive, flags)
    }


    /* Static */

    companion object CREATOR : Parcelable.Creator<PRequestField> {
        override fun createFromParcel(parcel: Parcel): PRequestField {
            return PRequestField(
                parcel
            )
        }

        override fun newArray(size: Int): Array<PRequestField?> {
            return arrayOfNulls(size)
        }
    }
}
