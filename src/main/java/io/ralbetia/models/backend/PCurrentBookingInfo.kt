/*
 * Builds a passenger's current-booking snapshot from a server JSON object and carries it between
 * Android components as a Parcelable. The JSON constructor reads one key after another. A missing
 * or JSON-null key keeps the field's default or builds the nested model from an empty JSONObject,
 * and a JSONException is stored under its key in errorOnReadable. Derived values
 * (initialPickupDate, referencePickupTime, pickupTime, dropoffTime, busDuration, tripMap) are
 * computed from the raw strings and times during that same pass. writeToParcel and the Parcel
 * constructor must handle fields in identical order, ending with a count-prefixed copy of the
 * error map.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.getValue
import io.ralbetia.models.frontend.toDate
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.Minutes
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

public class PCurrentBookingInfo : PModel {
    /**
     * Maps a JSON key to the exception text raised while reading it; empty when every key parsed,
     * and restored from the parcel so the errors survive transfer.
     */
    public override var errorOnReadable: HashMap<String, String> = HashMap<String, String>()
    /**
     * Stays -1 when "id" is missing, null or unreadable.
     */
    public override var id: Int = -1
    public override var json: JSONObject = JSONObject()
    /**
     * Resolved from the passenger_status string through getValue; an empty string is passed when
     * the key is absent or unreadable.
     */
    public var passengerStatus: PassengerStatus = PassengerStatus.INITIAL
    public var accessExtraSeat: PExtraSeat = PExtraSeat()
    /**
     * Raw string that initialPickupDate is derived from; written to the parcel so it round-trips
     * unchanged.
     */
    private var initialPickupTime: String = ""
    public var initialPickupDate: Date = Date()
    /**
     * Each of these integer durations keeps -1 when its key is missing or unreadable.
     */
    public var pickupWaitingTime: Int = -1
    public var pickupWalkingTime: Int = -1
    public var dropoffWalkingTime: Int = -1
    /**
     * Defaults to the construction instant when pickup_time is absent, so busDuration then
     * measures from that moment.
     */
    public var pickupTime: Date = Date()
    public var pickupNode: PNode = PNode()
    public var dropoffNode: PNode = PNode()
    public var dropoffTime: Date = Date()
    public var dropoffRemainingTime: Int = -1
    /**
     * Null unless driver_location is present and readable as an object.
     */
    public var driverLocation: PDriverLocation? = null
    public var departurePosition: PPosition = PPosition()
    public var destinationPosition: PPosition = PPosition()
    public var refreshFrequency: Int = -1
    public var message: String = ""
    // variable used for duration time
    public var busDuration: Int = -1
    /**
     * The JSON constructor always assigns an instance here, passing null to PBusProfile when
     * bus_profile is absent or unreadable.
     */
    public var busProfile: PBusProfile? = null
    /**
     * Null both when trip_map is absent and when it is an empty array.
     */
    public var tripMap: ArrayList<PNode>? = null
    // raw strings used for the conversion into time/ date
    private var referencePickupDate: String? = null
    private var pickupDate: String? = null
    private var dropoffDate: String? = null

    public var referencePickupTime: Date? = null

    public constructor()

    /**
     * Each key follows one pattern: isNull is true for both a missing key and a JSON null, which
     * yields null and falls to the elvis default. A value of the wrong type throws JSONException,
     * which is recorded and also falls back.
     */
    public constructor(json: JSONObject) : this() {
        this.json = json
        // If a JSONException escaped any step, the keys after it would keep their defaults and the
        // trace would only be printed.
        try {
            this.id = try {
                if (!json.isNull("id"))
                    json.getInt("id") else null
            } catch (e: JSONException) {
                errorOnReadable["id"] = e.toString()
                null
            } ?: id
            val status = try {
                if (!json.isNull("passenger_status"))
                    json.getString("passenger_status") else null
            } catch (e: JSONException) {
                errorOnReadable["passenger_status"] = e.toString()
                null
              } ?: ""
            // getValue returns a general type, so its result is cast to PassengerStatus.
            passengerStatus = getValue(PassengerStatus.values(), status) as PassengerStatus
            val mAssessExtraSeat = try {
                if (!json.isNull("extras_access"))
                    json.getJSONObject("extras_access") else null
              } catch (e: JSONException) {
                    errorOnReadable["extras_access"] = e.toString()
                    null
            } ?: JSONObject()
            // Always assigned; an absent or unreadable extras_access builds PExtraSeat from an
            // empty object.
            this.accessExtraSeat = PExtraSeat(mAssessExtraSeat)
            initialPickupTime = try {
                if (!json.isNull("initial_pickup_time"))
                    json.getString("initial_pickup_time") else null
            } catch (e: JSONException) {
                errorOnReadable["initial_pickup_time"] = e.toString()
                null
            } ?: initialPickupTime
            // toDate runs even when initial_pickup_time was absent, using the default string.
            this.initialPickupDate = toDate(initialPickupTime)
            this.referencePickupDate = try {
                if (!json.isNull("reference_pickup_time"))
                    json.getString("reference_pickup_time") else null
            } catch (e: JSONException) {
                errorOnReadable["reference_pickup_time"] = e.toString()
                null
            }
            // Converted only when the string is present; otherwise referencePickupTime stays null.
            this.referencePickupTime = referencePickupDate?.let { toDate(it) }
            pickupWaitingTime = try {
                if (!json.isNull("pickup_waiting_time"))
                    json.getInt("pickup_waiting_time") else null
            } catch (e: JSONException) {
                errorOnReadable["pickup_waiting_time"] = e.toString()
                null
            } ?: pickupWaitingTime
            pickupWalkingTime = try {
                if (!json.isNull("pickup_walking_time"))
                    json.getInt("pickup_walking_time") else null
            } catch (e: JSONException) {
                errorOnReadable["pickup_walking_time"] = e.toString()
                null
            } ?: pickupWalkingTime
            dropoffWalkingTime = try {
                if (!json.isNull("dropoff_walking_time"))
                    json.getInt("dropoff_walking_time") else null
            } catch (e: JSONException) {
                errorOnReadable["dropoff_walking_time"] = e.toString()
                null
            } ?: dropoffWalkingTime
            pickupDate = try{
            if (!json.isNull("pickup_time"))
                json.getString("pickup_time") else null
            } catch (e: JSONException){ // parse errors for this key are not recorded
                null
            }
            // pickupTime keeps its default Date when pickup_time is absent or unreadable;
            // dropoffTime below follows the same rule.
            pickupTime =  pickupDate?.let {  toDate(it) } ?: pickupTime
            val mPickupNode = try {
                if (!json.isNull("pickup_node"))
                    json.getJSONObject("pickup_node") else null
            } catch (e: JSONException) {
                errorOnReadable["pickup_node"] = e.toString()
                null
            } ?: JSONObject()
            pickupNode = PNode(mPickupNode)
            dropoffDate = try{
            if (!json.isNull("dropoff_time"))
                json.getString("dropoff_time") else null
            } catch (e: JSONException){ // parse errors for this key are not recorded
                null
            }
            dropoffTime =  dropoffDate?.let {  toDate(it) } ?: dropoffTime
            val mDropoffNode = try {
                if (!json.isNull("dropoff_node"))
                    json.getJSONObject("dropoff_node") else null
            } catch (e: JSONException) {
                errorOnReadable["dropoff_node"] = e.toString()
                null
            } ?: JSONObject()
            dropoffNode = PNode(mDropoffNode)
            dropoffRemainingTime = try {
                if (!json.isNull("dropoff_remaining_time"))
                    json.getInt("dropoff_remaining_time") else null
            } catch (e: JSONException) {
                errorOnReadable["dropoff_remaining_time"] = e.toString()
                null
            } ?: dropoffRemainingTime
            val mDepPos = try {
                if (!json.isNull("departure_position"))
                    json.getJSONObject("departure_position") else null
            } catch (e: JSONException) {
                errorOnReadable["departure_position"] = e.toString()
                null
            } ?: JSONObject()
            departurePosition = PPosition(mDepPos)
            val mDestPosition = try {
                if (!json.isNull("destination_position"))
                    json.getJSONObject("destination_position") else null
            } catch (e: JSONException) {
                errorOnReadable["destination_position"] = e.toString()
                null
            } ?: JSONObject()
            destinationPosition = PPosition(mDestPosition)
            refreshFrequency = try {
                if (!json.isNull("refresh_frequency"))
                    json.getInt("refresh_frequency") else null
            } catch (e: JSONException) {
                errorOnReadable["refresh_frequency"] = e.toString()
                null
            } ?: refreshFrequency
            // Must run after both pickupTime and dropoffTime are assigned, or it would measure
            // between the two defaults.
            busDuration = getDuration(pickupTime,dropoffTime)
            message = try {
                if (!json.isNull("user_message"))
                    json.getString("user_message") else null
            } catch (e: JSONException) {
                errorOnReadable["user_message"] = e.toString()
                null
            } ?: message
            busProfile = PBusProfile(
                try {
                    if (!json.isNull("bus_profile"))
                        json.getJSONObject("bus_profile") else null
                } catch (e: JSONException) {
                    errorOnReadable["bus_profile"] = e.toString()
                    null
                }
            )
            // getTripMap turns an absent, unreadable or empty trip_map into null.
            tripMap = getTripMap(try {
                if (!json.isNull("trip_map"))
                    json.getJSONArray("trip_map") else null
            } catch (e: JSONException) {
                errorOnReadable["trip_map"] = e.toString()
                null
            })
            driverLocation = try {
                if (!json.isNull("driver_location"))
                    json.getJSONObject("driver_location") else null
            } catch (e: JSONException) {
                errorOnReadable["driver_location"] = e.toString()
                // A PDriverLocation is built only when an object was actually read.
                null
            }?.let { PDriverLocation(it) }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Joda's minutesBetween counts whole minutes truncated toward zero, so 10:00 to 10:25:59 gives
     * 25. The result is negative when the end falls before the start.
     */
    private fun getDuration(startDuration: Date, endDuration: Date): Int {
        return Minutes.minutesBetween(DateTime(startDuration), DateTime(endDuration)).minutes
    }

    /**
     * Builds one PNode per array element, e.g. a 3-element array yields a 3-node list. It returns
     * null for a null array, and for length 0 the range 0..-1 runs no iterations.
     */
    private fun getTripMap(tripArray: JSONArray?): ArrayList<PNode>? {
      if(tripArray != null) {
          var tripMap: ArrayList<PNode>? = null
          val length = tripArray.length()
          (0..(length - 1)).forEach { i: Int ->
              val node = tripArray.get(i) as JSONObject
              // The list is created lazily on the first element, so it stays null when the loop
              // never runs.
              tripMap = tripMap ?: ArrayList()
              tripMap?.add(PNode(node))
          }
          tripMap?.let {
              if (it.isNotEmpty()) return it
          }
      }
        return null
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. accessExtraSeat is not in the
     * parcel; it is rebuilt from the restored json's extras_access object.
     */
    public constructor(parcel: Parcel) : this() {
        // A null string leaves json as the empty default, and accessExtraSeat is then built from
        // an empty object.
        parcel.readString()?.let { jsonTmp -> json = JSONObject(jsonTmp) }
        accessExtraSeat = PExtraSeat(json.optJSONObject("extras_access") ?: JSONObject())
        id = parcel.readInt()
        parcel.readString()?.let {
            passengerStatus = getValue(PassengerStatus.values(), it) as PassengerStatus
        }
        parcel.readString()?.let {
            initialPickupTime = it
        }
        // Cast as non-null because writeToParcel always writes the non-null initialPickupDate;
        // referencePickupTime below is nullable.
        initialPickupDate = parcel.readSerializable() as Date
        referencePickupDate = parcel.readString()
        referencePickupTime = parcel.readSerializable() as Date?
        pickupWaitingTime = parcel.readInt()
        pickupWalkingTime = parcel.readInt()
        dropoffWalkingTime = parcel.readInt()
        pickupDate = parcel.readString()
        pickupTime = parcel.readSerializable() as Date
        (parcel.readParcelable(PNode::class.java.classLoader) as PNode?)?.let {
            pickupNode = it
        }
        dropoffDate = parcel.readString()
        dropoffTime = parcel.readSerializable() as Date
        (parcel.readParcelable(PNode::class.java.classLoader) as PNode?)?.let {
            dropoffNode = it
        }
        dropoffRemainingTime = parcel.readInt()
        (parcel.readParcelable(PPosition::class.java.classLoader) as PPosition?)?.let {
            departurePosition = it
        }
        (parcel.readParcelable(PPosition::class.java.classLoader) as PPosition?)?.let {
            destinationPosition = it
        }
        refreshFrequency = parcel.readInt()
        // Returns null when writeTypedList was given a null tripMap, preserving the
        // null-versus-list distinction.
        tripMap = parcel.createTypedArrayList(PNode.CREATOR)
        parcel.readString()?.let {
            message = it
        }
        busDuration = parcel.readInt()
        (parcel.readParcelable(PBusProfile::class.java.classLoader) as PBusProfile?)?.let {
            busProfile = it
        }
        (parcel.readParcelable(PDriverLocation::class.java.classLoader) as PDriverLocation?)?.let {
            driverLocation = it
        }
        (0..parcel.readInt() - 1).forEach { i ->
            val key = parcel.readString() ?: return@forEach
            val value = parcel.readString() ?: return@forEach
            errorOnReadable[key] = value
        }
    }

    /**
     * Write order must match the Parcel constructor's read order field for field; adding a field
     * means adding it at the same position in both.
     */
    public override fun writeToParcel(parcel: Parcel, flags: Int) {
        // json goes first because the reader rebuilds accessExtraSeat from it.
        parcel.writeString(json.toString())
        parcel.writeInt(id)
        // Stored as its string form and mapped back through getValue when read.
        parcel.writeString(passengerStatus.stringValue)
        parcel.writeString(initialPickupTime)
        parcel.writeSerializable(initialPickupDate)
        parcel.writeString(referencePickupDate)
        parcel.writeSerializable(referencePickupTime)
        parcel.writeInt(pickupWaitingTime)
        parcel.writeInt(pickupWalkingTime)
        parcel.writeInt(dropoffWalkingTime)
        parcel.writeString(pickupDate)
        parcel.writeSerializable(pickupTime)
        parcel.writeParcelable(pickupNode, flags)
        parcel.writeString(dropoffDate)
        parcel.writeSerializable(dropoffTime)
        parcel.writeParcelable(dropoffNode, flags)
        parcel.writeInt(dropoffRemainingTime)
        parcel.writeParcelable(departurePosition, flags)
        parcel.writeParcelable(destinationPosition, flags)
        parcel.writeInt(refreshFrequency)
        // Writes a null marker when tripMap is null, which createTypedArrayList turns back into
        // null.
        parcel.writeTypedList(tripMap)
        parcel.writeString(message)
        parcel.writeInt(busDuration)
        parcel.writeParcelable(busProfile, flags)
        parcel.writeParcelable(driverLocation, flags)
        // The size goes before the entries so the reader knows how many pairs follow.
        parcel.writeInt(errorOnReadable.size)
        errorOnReadable.entries.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeString(value)
        }
    }
    public override fun describeContents(): Int = 0
    /**
     * Android locates this companion by the CREATOR name to rebuild instances; createFromParcel
     * delegates to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<PCurrentBookingInfo> {
        override fun createFromParcel(parcel: Parcel): PCurrentBookingInfo = PCurrentBookingInfo(parcel)
        override fun newArray(size: Int): Array<PCurrentBookingInfo?> = arrayOfNulls(size)
    }
}
