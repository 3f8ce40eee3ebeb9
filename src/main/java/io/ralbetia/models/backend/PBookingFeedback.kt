/*
 * Holds a booking's feedback: a driver rating, a service rating, a cancellation reason and a
 * comment, built either from a JSONObject or from a Parcel. The JSON constructor keeps the raw
 * object and fills each field through readValue, which keeps the field's default when a key is
 * null, absent or unreadable. writeToParcel and the Parcel constructor must handle the same five
 * values in the same order, and CREATOR routes Android's unparcelling to that constructor.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PBookingFeedback() : PModel {

    override var json = JSONObject()
    override var errorOnReadable = HashMap<String, String>()

    override var id: Int = -1
    /**
     * Both ratings stay -1 unless the JSON supplies a readable value.
     */
    var driverRating: Int = -1
    var serviceRating: Int = -1
    var cancellationReason: String = ""
    var comment: String = ""


    constructor(json: JSONObject) : this() {
        try {
            this.json = json
            this.cancellationReason = readValue<String>("cancellation_reason") ?: this.cancellationReason
            this.comment = readValue<String>("comment") ?: this.comment
            // For {"driver_rating":"x"}, getInt throws, readValue records the error under
            // "driver_rating" and returns null, so driverRating stays -1.
            this.driverRating = readValue<Int>("driver_rating") ?: this.driverRating
            this.serviceRating = readValue<Int>("service_rating") ?: this.serviceRating
        }catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    // Reads a typed value from json; null when the key is null/absent, parse errors go to errorOnReadable
    private inline fun <reified T : Any> readValue(key: String): T? {
        return try {
            if (json.isNull(key)) {
                null
            } else {
                // Int resolves to the primitive int class, which is what Int::class.java also
                // gives, so the lookup matches it; String has no primitive type and uses its own
                // class.
                val value: Any? = when (T::class.javaPrimitiveType ?: T::class.java) {
                    Int::class.java -> json.getInt(key)
                    Long::class.java -> json.getLong(key)
                    Double::class.java, Float::class.java -> json.getDouble(key)
                    String::class.java -> json.getString(key)
                    Boolean::class.java -> json.getBoolean(key)
                    JSONObject::class.java -> json.getJSONObject(key)
                    JSONArray::class.java -> json.getJSONArray(key)
                    else -> null
                }
                // A type with no branch gives null here, so !! throws a NullPointerException,
                // which the JSONException handler does not catch.
                value!! as T
            }
        } catch (e: JSONException) {
            errorOnReadable[key] = e.toString()
            null
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // The JSON travels as text and is parsed again on the reading side.
            writeString(json.toString())
            writeInt(driverRating)
            writeInt(serviceRating)
            writeString(cancellationReason)
            writeString(comment)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        with(parcel) {
            // A null string leaves the default value in place.
            this.readString()?.let { json = JSONObject(it) }
            driverRating = this.readInt()
            serviceRating = readInt()
            this.readString()?.let { cancellationReason = it }
            this.readString()?.let { comment = it }
        }
    }


    companion object CREATOR : Parcelable.Creator<PBookingFeedback> {
        override fun createFromParcel(parcel: Parcel): PBookingFeedback {
            return PBookingFeedback(parcel)
        }

        override fun newArray(size: Int): Array<PBookingFeedback?> {
            return arrayOfNulls(size)
        }
    }

}
