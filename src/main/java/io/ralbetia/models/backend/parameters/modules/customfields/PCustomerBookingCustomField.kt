/*
 * Holds one customer-booking custom field as a key, a display label and a value, built from JSON
 * or restored from a Parcel. writeToParcel and the Parcel constructor must keep the same order:
 * json text first, then the three strings.
 */
package io.ralbetia.models.backend.parameters.modules.customfields

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import org.json.JSONException
import org.json.JSONObject

class PCustomerBookingCustomField() : PModel {

  override var id: Int = -1

  var key: String = ""
  var display: String = ""
  var value: String = ""

  // Fields that are missing or unreadable in the JSON keep their current value
  constructor(jsonObject: JSONObject?) : this() {
    jsonObject?.let {
      try {
        // json is set before any field is read, so it keeps the raw object even if a later read
        // throws and the catch leaves the remaining fields at their defaults.
        json = jsonObject
        key = key.getReadable(json, "key")
        display = display.getReadable(json, "display")
        value = value.getReadable(json, "value")
      } catch (e: JSONException) { e.printStackTrace() }
    }
  }

  override var json: JSONObject = JSONObject()
  override var errorOnReadable: HashMap<String, String> = hashMapOf()

  ///////////////////////////////////////////////////////////////////////////
  // Parcel Data Methods
  ///////////////////////////////////////////////////////////////////////////

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(json.toString())
    parcel.writeString(key)
    parcel.writeString(display)
    parcel.writeString(value)
  }

  constructor(parcel: Parcel) : this() {
    // A null string from the parcel leaves that field at its default instead of failing; the reads
    // must mirror writeToParcel exactly, or the fields after the mismatch get the wrong values.
    parcel.readString()?.let { json = JSONObject(it) }
    parcel.readString()?.let { key = it }
    parcel.readString()?.let { display = it }
    parcel.readString()?.let { value = it }
  }

  override fun describeContents() = 0

  companion object CREATOR : Parcelable.Creator<PCustomerBookingCustomField> {
    override fun createFromParcel(parcel: Parcel) = PCustomerBookingCustomField(parcel)
    override fun newArray(size: Int): Array<PCustomerBookingCustomField?> = arrayOfNulls(size)
  }
}
