/*
 * Models one customer booking, filled either from a backend JSON object or from a Parcel, and
 * written back to a Parcel field by field. The JSON constructor reads the fields in a fixed order
 * and stops at the first one whose read yields null. Every later field then keeps its default: -1,
 * an empty string or INITIAL. The raw JSON is kept in json and parcelled with the parsed fields,
 * so it survives a round trip.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.getValue
import org.json.JSONException
import org.json.JSONObject

class PCustomerBooking : PModel, Parcelable {
    override var id = -1
    var customer: PCustomer = PCustomer()
    var pickupAddress = ""
    var dropoffAddress = ""
    var requestedSeats = -1
    var passengerStatus = PassengerStatus.INITIAL
    var bookingStatus = BookingStatus.INITIAL
    var pickupDate = ""
    var dropoffDate = ""
    override var errorOnReadable: HashMap<String, String> = hashMapOf()
    override var json: JSONObject = JSONObject()

    internal constructor()

    @Throws(JSONException::class)
    internal constructor(json: JSONObject) : this() {
        try {
            this.json = json

            // Each read ends in ?: return, so a missing value stops parsing at that point. For
            // example, a null for "requested_seats" leaves requestedSeats at -1, both statuses
            // INITIAL and both dates empty.
            id = read("id") {
                json.getInt("id")
            } ?: return

            val customerJson = read("customer") {
                json.getJSONObject("customer")
            } ?: return
            // The nested customer is parsed by its own constructor from the sub-object.
            customer = PCustomer(customerJson)

            pickupAddress =  read("pickup_address") {
                json.getString("pickup_address")
            } ?: return

            dropoffAddress =  read("dropoff_address") {
                json.getString("dropoff_address")
            } ?: return

            requestedSeats = read("requested_seats") {
                json.getInt("requested_seats")
            } ?: return

            val passengerStatusValue = read("passenger_status") {
                json.getString("passenger_status")
            } ?: return
            // The status text is turned into an enum through getValue on the enum's values.
            // writeToParcel stores stringValue, which the Parcel constructor passes back through
            // the same getValue.
            passengerStatus = PassengerStatus.values().getValue(passengerStatusValue)

            val bookingStatusValue = read("status") {
                json.getString("status")
            } ?: return
            bookingStatus = BookingStatus.values().getValue(bookingStatusValue)

            pickupDate = read("pickup_date") {
                json.getString("pickup_date")
            } ?: return

            dropoffDate = read("dropoff_date") {
                json.getString("dropoff_date")
            } ?: return
        } catch (e: JSONException) {
            // Any JSONException here is only printed and not rethrown, so the object keeps
            // whatever fields were assigned before the failure.
            e.printStackTrace()
        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Reordering either side shifts
     * every later value into the wrong field. A null string leaves that field at its default.
     */
    constructor(parcel: Parcel) : this() {
        parcel.readString()?.let { json = JSONObject(it) }
        id = parcel.readInt()
        parcel.readParcelable<PCustomer>(PCustomer::class.java.classLoader)?.let { customer = it }
        parcel.readString()?.let { pickupAddress = it }
        parcel.readString()?.let { dropoffAddress = it }
        requestedSeats = parcel.readInt()
        parcel.readString()?.let { passengerStatus = PassengerStatus.values().getValue(it) }
        parcel.readString()?.let { bookingStatus = BookingStatus.values().getValue(it) }
        parcel.readString()?.let { pickupDate = it }
        parcel.readString()?.let { dropoffDate = it }
        // Errors are stored as a count followed by key/value pairs
        val errorCount = parcel.readInt()
        for (i in 0 until errorCount) {
            val key = parcel.readString() ?: continue
            val value = parcel.readString() ?: continue
            errorOnReadable[key] = value
        }
    }

    /**
     * The write order here must match the read order in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
        parcel.writeInt(id)
        parcel.writeParcelable(customer, flags)
        parcel.writeString(pickupAddress)
        parcel.writeString(dropoffAddress)
        parcel.writeInt(requestedSeats)
        parcel.writeString(passengerStatus.stringValue)
        parcel.writeString(bookingStatus.stringValue)
        parcel.writeString(pickupDate)
        parcel.writeString(dropoffDate)
        parcel.writeInt(errorOnReadable.size)
        for ((key, value) in errorOnReadable) {
            parcel.writeString(key)
            parcel.writeString(value)
        }
    }

    /**
     * Returning 0 reports no special contents, such as file descriptors, in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR when it rebuilds instances. newArray
     * returns an array of the requested size with every slot null.
     */
    companion object CREATOR : Parcelable.Creator<PCustomerBooking> {
        override fun createFromParcel(parcel: Parcel): PCustomerBooking {
            return PCustomerBooking(parcel)
        }

        override fun newArray(size: Int): Array<PCustomerBooking?> {
            return arrayOfNulls(size)
        }
    }
}
