/*
 * Models one ride-history entry, built either from JSON or from a Parcel, with pickup and dropoff
 * nodes, optional departure and destination positions, and a map of per-key JSON read errors. Both
 * secondary constructors fill the nodes and positions first, then derive origin and destination
 * from them. The order of writes in writeToParcel must match the order of reads in the Parcel
 * constructor.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.services.LocationPosition
import org.json.JSONException
import org.json.JSONObject

class PRideHistory() : PModel {

  override var id = -1
  override var json: JSONObject = JSONObject()
  var pickupNode: PNode = PNode()
  /**
   * Field initializers run in order, so departurePosition is still null here and origin starts as
   * pickupNode; both secondary constructors recompute it.
   */
  var origin: LocationPosition = getOriginLocation()
  var departurePosition: PPosition? = null
  var dropoffNode: PNode = PNode()
  var destinationPosition: PPosition? = null
  /**
   * Starts as dropoffNode because destinationPosition is still null at this point.
   */
  var destination: LocationPosition = getDestinationLocation()
  override var errorOnReadable: HashMap<String, String> = hashMapOf()

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(json.toString())
    parcel.writeInt(id)
    parcel.writeParcelable(pickupNode, flags)
    parcel.writeParcelable(departurePosition, flags)
    parcel.writeParcelable(dropoffNode, flags)
    parcel.writeParcelable(destinationPosition, flags)
    // Entry count read back by the Parcel constructor
    parcel.writeInt(errorOnReadable.size)
    errorOnReadable.forEach {
      parcel.writeString(it.key)
      parcel.writeString(it.value)
    }
  }

  constructor(json: JSONObject) : this() {
    try {
      this.json = json

      // A missing or JSON-null "id" keeps -1; a non-integer value records the exception under "id"
      // and also keeps -1.
      this.id = try {
        if (!json.isNull("id")) {
          json.getInt("id")
        } else null
      } catch (e: JSONException) {
        errorOnReadable.put("id", e.toString())
        null
      } ?: this.id

      // Absent, null or non-object values all fall back to a PNode built from an empty JSONObject;
      // only the non-object case is recorded in errorOnReadable.
      this.pickupNode = PNode(try {
        if (!json.isNull("pickup_node")) {
          json.getJSONObject("pickup_node")
        } else null
      } catch (e: JSONException) {
        errorOnReadable.put("pickup_node", e.toString())
        null
      } ?: JSONObject())

      // On this path departurePosition is never null, even without the key, so getOriginLocation
      // always compares addresses.
      this.departurePosition = PPosition(try {
        if (!json.isNull("departure_position")) {
          json.getJSONObject("departure_position")
        } else null
      } catch (e: JSONException) {
        errorOnReadable.put("departure_position", e.toString())
        null
      } ?: JSONObject())

      this.dropoffNode = PNode(try {
        if (!json.isNull("dropoff_node")) {
          json.getJSONObject("dropoff_node")
        } else null
      } catch (e: JSONException) {
        errorOnReadable.put("dropoff_node", e.toString())
        null
      } ?: JSONObject())

      this.destinationPosition = PPosition(try {
        if (!json.isNull("destination_position")) {
          json.getJSONObject("destination_position")
        } else null
      } catch (e: JSONException) {
        errorOnReadable.put("destination_position", e.toString())
        null
      } ?: JSONObject())

      // Must run after the node and position fields are assigned; the Parcel constructor
      // recomputes origin and destination the same way.
      this.origin = getOriginLocation()
      this.destination = getDestinationLocation()

    } catch (jsonException: JSONException) {
      jsonException.printStackTrace()
    }
  }

  constructor(parcel: Parcel) : this() {
    // A null string leaves json as the empty default.
    parcel.readString()?.let {
      json = JSONObject(it)
    }
    id = parcel.readInt()
    parcel.readParcelable<PNode>(PNode::class.java.classLoader)?.let {
      pickupNode = it
    }
    departurePosition = parcel.readParcelable(PPosition::class.java.classLoader)
    parcel.readParcelable<PNode>(PNode::class.java.classLoader)?.let {
      dropoffNode = it
    }
    destinationPosition = parcel.readParcelable(PPosition::class.java.classLoader)
    origin = getOriginLocation()
    destination = getDestinationLocation()
    repeat(parcel.readInt()) {
      // Reads a key and then its value, matching writeToParcel; a null key or value leaves that
      // entry out.
      errorOnReadable[parcel.readString() ?: return@repeat] = parcel.readString() ?: return@repeat
    }
  }

  private fun getOriginLocation(): LocationPosition {
    return departurePosition?.let {
      // If both addresses are "A", origin is pickupNode; if the pickup address is "A" and the
      // departure address is "B", origin is departurePosition.
      if (pickupNode.position.address == it.address) {
        pickupNode as LocationPosition
      } else {
        it as LocationPosition
      }
    } ?: pickupNode as LocationPosition
  }

  private fun getDestinationLocation(): LocationPosition {
    return destinationPosition?.let {
      // Uses the same rule as getOriginLocation, applied to dropoffNode and destinationPosition.
      if (dropoffNode.position.address == it.address) {
        dropoffNode as LocationPosition
      } else {
        it as LocationPosition
      }
    } ?: dropoffNode as LocationPosition
  }

  /**
   * Android finds this creator through the CREATOR name to rebuild instances from a Parcel.
   */
  companion object CREATOR : Parcelable.Creator<PRideHistory> {
    override fun createFromParcel(parcel: Parcel): PRideHistory {
      return PRideHistory(parcel)
    }

    override fun newArray(size: Int): Array<PRideHistory?> {
      return arrayOfNulls(size)
    }
  }
}
