/*
 * Models one booking read from a backend JSON object and passed between Android components as a
 * Parcelable. The JSON constructor reads each key in its own try, so a missing or JSON-null key
 * leaves a default, and a malformed one also stores its exception text in errorOnReadable without
 * stopping the other keys. The parcel constructor must read values in exactly the order
 * writeToParcel writes them, including the raw JSON, the private date strings and the error map.
 * The rating, comment and cancellation checks all read userFeedback and answer false when it is
 * null.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.getValue
import io.ralbetia.models.frontend.toDate
import io.ralbetia.utils.getValueIfSetup
import org.joda.time.DateTime
import org.joda.time.Minutes
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

class PBooking() : PModel {

    /**
     * Maps a JSON key to the exception text from reading its value; "passenger_status" never gets
     * an entry, since its catch records nothing.
     */
    override var errorOnReadable : HashMap<String, String> = hashMapOf()
    override var id: Int = -1
    override var json: JSONObject = JSONObject()

    var passengerStatus: PassengerStatus = PassengerStatus.INITIAL
    var requestedSeats: Int = -1
    var accessExtraSeat: PExtraSeat = PExtraSeat()
    var bikeExtraSeat: PExtraSeat = PExtraSeat()

    /**
     * The getter ignores the backing field, so assigning has no effect on reads. Example: 4
     * requested seats, with the access and bike extras giving 1 each through getValueIfSetup,
     * yields 2.
     */
    var standardSeat: Int = -1
        get() = requestedSeats - accessExtraSeat.requestedAccessSeats.getValueIfSetup() - bikeExtraSeat.requestedAccessSeats.getValueIfSetup()

    var pickupNode: PNode = PNode()
    var pickupTime: Date = Date()
    var initialPickupTime: Date = Date()
    /**
     * Filled from the JSON key "pickup_walking_time" and stays -1 when that key is absent.
     */
    var pickupWaitingTime: Int = -1

    var dropoffNode: PNode = PNode()
    var dropoffTime: Date = Date()
    var dropoffWaitingTime: Int = -1

    var status: BookingStatus = BookingStatus.INITIAL

    /**
     * Always non-null after the JSON constructor, but the parcel constructor assigns whatever
     * readParcelable returns, so it can become null there.
     */
    var userFeedback: PBookingFeedback? = PBookingFeedback()

    var departurePosition: PPosition = PPosition()
    var destinationPosition: PPosition = PPosition()

    var payment: PPayment = PPayment()

    var busProfile: PBusProfile = PBusProfile()
    var busDuration: Int = -1
    var comment: String = ""

    /**
     * These hold the raw date text so it can be parceled next to the parsed Date; they are also
     * the fallback passed to toDate when a time key is absent.
     */
    private var pickupDate: String = ""
    private var initialPickupDate: String = ""
    private var dropoffDate: String = ""

    constructor(json: JSONObject) : this() {
        this.json = json

        // Each field has its own catch, so this outer catch only prints the trace; fields set
        // before the throw keep their values and later ones keep their defaults.
        try {
            // Checking isNull first makes an absent or JSON-null key give null without an
            // exception; getInt throws only on a value of the wrong type, which is recorded before
            // falling back to -1.
            id = try {
                if (!json.isNull("id")) json.getInt("id") else null
            } catch (e: JSONException) {
                errorOnReadable["id"] = e.toString()
                null
            } ?: -1

            // The fallback is INITIAL's string, and getValue resolves it back to an enum; the cast
            // assumes getValue returns a PassengerStatus.
            passengerStatus = getValue(PassengerStatus.values(), try {
                if(!json.isNull("passenger_status")) json.getString("passenger_status") else null
            } catch (e: JSONException) {
                null
            } ?: PassengerStatus.INITIAL.stringValue) as PassengerStatus

            requestedSeats = try {
                if(!json.isNull("requested_seats")) json.getInt("requested_seats") else null
            } catch (e: JSONException) {
                errorOnReadable["requested_seats"] = e.toString()
                null
            } ?: -1

            accessExtraSeat = PExtraSeat(try {
                if(!json.isNull("extras_access")) json.getJSONObject("extras_access") else null
            } catch (e: JSONException) {
                errorOnReadable["extras_access"] = e.toString()
                null
            } ?: JSONObject())

            bikeExtraSeat = PExtraSeat(try {
                if(!json.isNull("extras_bike")) json.getJSONObject("extras_bike") else null
            } catch (e: JSONException) {
                errorOnReadable["extras_bike"] = e.toString()
                null
            } ?: JSONObject())

            pickupNode = PNode(try {
                if(!json.isNull("pickup_node")) json.getJSONObject("pickup_node") else null
            } catch (e: JSONException) {
                errorOnReadable["pickup_node"] = e.toString()
                null
            } ?: JSONObject())

            // Falls back to the current pickupDate, which on a fresh object is its initial
            // default, and toDate then parses whichever string was kept.
            pickupDate = (try {
                if(!json.isNull("pickup_time")) json.getString("pickup_time") else null
            } catch (e: JSONException) {
                errorOnReadable["pickup_time"] = e.toString()
                null
            }) ?: pickupDate

            pickupTime = pickupDate.toDate()

            initialPickupDate = (try {
                if(!json.isNull("initial_pickup_time")) json.getString("initial_pickup_time") else null
            } catch (e: JSONException) {
                errorOnReadable["initial_pickup_time"] = e.toString()
                null
            }) ?: initialPickupDate

            initialPickupTime = initialPickupDate.toDate()

            // A wrong-typed value is recorded and the field keeps -1, since the fallback is the
            // field's own current value.
            pickupWaitingTime = try {
                if(!json.isNull("pickup_walking_time")) json.getInt("pickup_walking_time") else null
            } catch (e: JSONException) {
                errorOnReadable["pickup_walking_time"] = e.toString()
                null
            } ?: pickupWaitingTime

            dropoffNode = PNode(try {
                if(!json.isNull("dropoff_node")) json.getJSONObject("dropoff_node") else null
            } catch (e: JSONException) {
                errorOnReadable["dropoff_node"] = e.toString()
                null
            } ?: JSONObject())

            dropoffDate = (try {
                if(!json.isNull("dropoff_time")) json.getString("dropoff_time") else null
            } catch (e: JSONException) {
                errorOnReadable["dropoff_time"] = e.toString()
                null
            }) ?: dropoffDate

            dropoffTime = dropoffDate.toDate()

            dropoffWaitingTime = try {
                if(!json.isNull("dropoff_walking_time")) json.getInt("dropoff_walking_time") else null
            } catch (e: JSONException) {
                errorOnReadable["dropoff_walking_time"] = e.toString()
                null
            } ?: dropoffWaitingTime

            // Same lookup as passengerStatus, except that a read failure here is recorded in
            // errorOnReadable.
            status = getValue(BookingStatus.values(), try {
                if(!json.isNull("status")) json.getString("status") else null
            } catch (e: JSONException) {
                errorOnReadable["status"] = e.toString()
                null
            } ?: BookingStatus.INITIAL.stringValue) as BookingStatus

            // An absent "user_feedback" still builds a PBookingFeedback from an empty object, so
            // userFeedback is never null on this path.
            userFeedback = PBookingFeedback(try {
                if(!json.isNull("user_feedback")) json.getJSONObject("user_feedback") else null
            } catch (e: JSONException) {
                errorOnReadable["user_feedback"] = e.toString()
                null
            } ?: JSONObject())

            departurePosition = PPosition(try {
                if(!json.isNull("departure_position")) json.getJSONObject("departure_position") else null
            } catch (e: JSONException) {
                errorOnReadable["departure_position"] = e.toString()
                null
            } ?: JSONObject())

            destinationPosition = PPosition(try {
                if(!json.isNull("destination_position")) json.getJSONObject("destination_position") else null
            } catch (e: JSONException) {
                errorOnReadable["destination_position"] = e.toString()
                null
            } ?: JSONObject())

            payment = PPayment(try {
                if(!json.isNull("payment")) json.getJSONObject("payment") else null
            } catch (e: JSONException) {
                errorOnReadable["payment"] = e.toString()
                null
            } ?: JSONObject())

            busProfile = PBusProfile(try {
                if(!json.isNull("bus_profile")) json.getJSONObject("bus_profile") else null
            } catch (e: JSONException) {
                errorOnReadable["bus_profile"] = e.toString()
                null
            } ?: JSONObject())

            // Derived, not read from JSON: whole minutes from pickup to dropoff, e.g. 10:00 to
            // 10:45 gives 45, and a dropoff before pickup gives a negative number.
            busDuration = getDuration(pickupTime, dropoffTime)

            comment = (try {
                if(!json.isNull("comment")) json.getString("comment") else null
            } catch (e: JSONException) {
                errorOnReadable["comment"] = e.toString()
                null
            }) ?: ""
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Joda's minutesBetween counts only whole minutes, so 10:00:00 to 10:01:59 gives 1.
     */
    private fun getDuration(startDuration: Date, endDuration: Date): Int {
        return Minutes.minutesBetween(DateTime(startDuration), DateTime(endDuration)).minutes
    }

    /**
     * Every read must match the type and position of the matching write in writeToParcel; a null
     * result from the nullable reads keeps the field's default.
     */
    constructor(parcel: Parcel) : this() {
        // The raw JSON comes back as text and is parsed into a new JSONObject.
        parcel.readString()?.let { json = JSONObject(it) }
        id = parcel.readInt()

        parcel.readString()?.let { passengerStatus = getValue(PassengerStatus.values(), it) as PassengerStatus }
        requestedSeats = parcel.readInt()
        parcel.readParcelable<PExtraSeat>(PExtraSeat::class.java.classLoader)?.let { accessExtraSeat = it }
        parcel.readParcelable<PExtraSeat>(PExtraSeat::class.java.classLoader)?.let { bikeExtraSeat = it }

        parcel.readParcelable<PNode>(PNode::class.java.classLoader)?.let { pickupNode = it }
        parcel.readString()?.let { pickupDate = it }
        // writeToParcel always writes a non-null Date here, so the cast holds for parcels it
        // produced.
        pickupTime = parcel.readSerializable() as Date
        parcel.readString()?.let { initialPickupDate = it }
        initialPickupTime = parcel.readSerializable() as Date
        pickupWaitingTime = parcel.readInt()

        parcel.readParcelable<PNode>(PNode::class.java.classLoader)?.let { dropoffNode = it }
        parcel.readString()?.let { dropoffDate = it }
        dropoffTime = parcel.readSerializable() as Date
        dropoffWaitingTime = parcel.readInt()

        parcel.readString()?.let { status = getValue(BookingStatus.values(), it) as BookingStatus }

        // Assigned directly, unlike the other parcelables, so a null read leaves userFeedback
        // null.
        userFeedback = parcel.readParcelable(PBookingFeedback::class.java.classLoader)
        parcel.readParcelable<PPosition>(PPosition::class.java.classLoader)?.let { departurePosition = it }
        parcel.readParcelable<PPosition>(PPosition::class.java.classLoader)?.let { destinationPosition = it }
        parcel.readParcelable<PPayment>(PPayment::class.java.classLoader)?.let { payment = it }

        parcel.readParcelable<PBusProfile>(PBusProfile::class.java.classLoader)?.let { busProfile = it }

        // Read back as written, not recomputed from the two times.
        busDuration = parcel.readInt()

        // The entry count is read once when the range is built, then that many key/value string
        // pairs follow.
        for (i in 0 until parcel.readInt()) {
            val key = parcel.readString() ?: continue
            val value = parcel.readString() ?: continue
            errorOnReadable[key] = value
        }
        // Comment is written last, so it must stay the last read.
        parcel.readString()?.let { comment = it }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The raw JSON goes first as a string, matching the first read in the parcel constructor.
        parcel.writeString(json.toString())

        parcel.writeInt(id)
        // Enums travel as their stringValue and are resolved again with getValue on read.
        parcel.writeString(passengerStatus.stringValue)
        parcel.writeInt(requestedSeats)
        parcel.writeParcelable(accessExtraSeat, flags)
        parcel.writeParcelable(bikeExtraSeat, flags)

        parcel.writeParcelable(pickupNode, flags)
        // Each date goes both as raw text and as a serialized Date, so the reader never has to
        // parse the text again.
        parcel.writeString(pickupDate)
        parcel.writeSerializable(pickupTime)
        parcel.writeString(initialPickupDate)
        parcel.writeSerializable(initialPickupTime)
        parcel.writeInt(pickupWaitingTime)

        parcel.writeParcelable(dropoffNode, flags)
        parcel.writeString(dropoffDate)
        parcel.writeSerializable(dropoffTime)
        parcel.writeInt(dropoffWaitingTime)

        parcel.writeString(status.stringValue)

        // writeParcelable accepts null, which matches the nullable read of userFeedback.
        parcel.writeParcelable(userFeedback, flags)

        parcel.writeParcelable(departurePosition, flags)
        parcel.writeParcelable(destinationPosition, flags)

        parcel.writeParcelable(payment, flags)
        parcel.writeParcelable(busProfile, flags)

        parcel.writeInt(busDuration)

        // Entry count first, as the parcel constructor reads it before the entries
        parcel.writeInt(errorOnReadable.size)
        errorOnReadable.forEach {
            parcel.writeString(it.key)
            parcel.writeString(it.value)
        }

        parcel.writeString(comment)
    }

    /**
     * True when at least one kind of rating was given and that kind is enabled; e.g. a rated
     * driver with driver rating disabled and an unrated ride gives false.
     */
    fun isRated(isDriverRatingEnabled : Boolean, isServiceRatingEnabled : Boolean) : Boolean {
        return (isDriverRated() && isDriverRatingEnabled) || (isRideRated() && isServiceRatingEnabled)
    }

    /**
     * A driverRating of -1 means no driver rating; with no feedback object the answer is false.
     */
    fun isDriverRated(): Boolean {
        return userFeedback?.let { it.driverRating != -1 } ?: false
    }

    /**
     * A serviceRating of -1 means no service rating; with no feedback object the answer is false.
     */
    fun isRideRated(): Boolean {
        return userFeedback?.let { it.serviceRating != -1 } ?: false
    }

    /**
     * False when there is no feedback or no comment, and also when the comment is empty.
     */
    fun hasComment(): Boolean {
        return userFeedback?.comment?.isNotEmpty() ?: false
    }

    /**
     * True only when a feedback object exists and its cancellation reason is not empty.
     */
    fun hasCancelledReason(): Boolean {
        return userFeedback?.let { it.cancellationReason != "" } ?: false
    }

    /**
     * Only CANCELED_BY_DRIVER counts here, not any other cancelled status.
     */
    fun hasBeenCancelledByDriver(): Boolean {
        return status == BookingStatus.CANCELED_BY_DRIVER
    }

    /**
     * No special objects such as file descriptors are written, so this returns 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the Parcelable factory through a static field named CREATOR, which the
     * companion's name provides.
     */
    companion object CREATOR : Parcelable.Creator<PBooking> {
        override fun createFromParcel(parcel: Parcel): PBooking {
            return PBooking(parcel)
        }

        /**
         * Entries start as null and are filled by the caller.
         */
        override fun newArray(size: Int): Array<PBooking?> {
            return arrayOfNulls(size)
        }

        /**
         * The booking of a response: its "reservation" (or "reservation_info") object, else the
         * object itself, as list entries are.
         */
        fun fromResponse(json: JSONObject): PBooking =
            PBooking(json.optJSONObject("reservation") ?: json.optJSONObject("reservation_info") ?: json)
    }
}
