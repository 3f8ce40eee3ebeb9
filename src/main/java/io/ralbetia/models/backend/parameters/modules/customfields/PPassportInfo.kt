/*
 * Describes the access rules for a passport field: a display name plus readable, writable and
 * required flags, filled from JSON or restored from a Parcel. The JSON constructor stores the raw
 * object and reads each flag with false as its fallback. The Parcel path writes json as text, the
 * three flags as single bytes, then the name, and reads them back in that same order.
 */
package io.ralbetia.models.backend.parameters.modules.customfields

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import org.json.JSONException
import org.json.JSONObject

class PPassportInfo() : PModel {

  override var id: Int = -1

  var displayName = ""
  var isReadable: Boolean = false
  var isWritable: Boolean = false
  var isRequired: Boolean = false

  // Fields that are missing or unreadable in the JSON fall back to false or an empty name
  constructor(jsonObject: JSONObject?): this() {
    jsonObject?.let {
      try {
        // Stored before the reads, so the raw object survives even when a later read throws; any
        // flag after that point stays false.
        json = jsonObject
        isReadable = false.getReadable(jsonObject, "is_readable")
        isWritable = false.getReadable(jsonObject, "is_writable")
        isRequired = false.getReadable(jsonObject, "is_required")
        displayName = "".getReadable(jsonObject, "display_name")
      } catch (e: JSONException) { e.printStackTrace()}
    }
  }

  override var json: JSONObject = JSONObject()
  override var errorOnReadable: HashMap<String, String> = hashMapOf()

  ///////////////////////////////////////////////////////////////////////////
  // Parcel Data Methods
  ///////////////////////////////////////////////////////////////////////////

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(json.toString())
    // Each Boolean becomes one byte, 1 for true and 0 for false; the constructor below turns any
    // nonzero byte back into true, so the three bytes must stay in this order.
    parcel.writeByte(if (isReadable) 1 else 0)
    parcel.writeByte(if (isWritable) 1 else 0)
    parcel.writeByte(if (isRequired) 1 else 0)
    parcel.writeString(displayName)
  }

  constructor(parcel: Parcel) : this() {
    parcel.readString()?.let { json = JSONObject(it) }
    isReadable = parcel.readByte() != 0.toByte()
    isWritable = parcel.readByte() != 0.toByte()
    isRequired = parcel.readByte() != 0.toByte()
    // The name is read last because it was written last; a null string leaves it empty.
    parcel.readString()?.let {displayName = it}
  }

  override fun describeContents() = 0

  companion object CREATOR : Parcelable.Creator<PPassportInfo> {
    override fun createFromParcel(parcel: Parcel) = PPassportInfo(parcel)
    override fun newArray(size: Int): Array<PPassportInfo?> = arrayOfNulls(size)
  }
}
