/*
 * Models a driver-side booking that can be built from a JSON object or restored from an Android
 * Parcel and written back to one. The JSON constructor keeps the source object in json and fills
 * fields in a fixed order. It stops at the first key for which readOrPutErrorOnFail returns null.
 * The parcel constructor must read values in exactly the order writeToParcel writes them.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.getValue
import org.json.JSONException
import org.json.JSONObject

class PDriverBooking() : PModel {

    /**
     * Stays -1 when the JSON constructor fails to read "id", since that read comes first.
     */
    override var id: Int = -1
    override var json = JSONObject()

    var customer = PCustomer()
    var passengerStatus: PassengerStatus = PassengerStatus.INITIAL
    var requestedSeats: Int = -1
    var pickupNode: PNode? = null
    var bookingStatus = BookingStatus.INITIAL
    var bookingType = BookingType.PICKUP
    var isFreshCustomer = false
    var hasPaid = false
    override var errorOnReadable: HashMap<String, String> = HashMap()

    constructor(parcel: Parcel) : this() {
        parcel.readString()?.let {
            this.json = JSONObject(it)
        }
        // Reads follow the exact order of writeToParcel: json, id, customer, passenger status,
        // seats, two flags, pickup node, booking status, booking type, error map.
        id = parcel.readInt()
        (parcel.readParcelable<PCustomer>(PCustomer::class.java.classLoader))?.let {
            customer = it
        }
        parcel.readString()?.let {
            passengerStatus = PassengerStatus.values().getValue(it)
        }
        requestedSeats = parcel.readInt()
        this.isFreshCustomer = parcel.readByte() != 0.toByte()
        this.hasPaid = parcel.readByte() != 0.toByte()
        // A null pickup node written by writeParcelable comes back as null here.
        pickupNode = parcel.readParcelable<PNode>(PNode::class.java.classLoader)
        parcel.readString()?.let {
            bookingStatus = BookingStatus.values().getValue(it)
        }
        parcel.readString()?.let {
            // Uses valueOf because writeToParcel stores bookingType.name, while both status enums
            // are stored by stringValue and resolved with getValue.
            bookingType = BookingType.valueOf(it)
        }

        repeat(parcel.readInt()) {
            // A null key or value skips only this entry, because return@repeat ends the current
            // iteration rather than the loop.
            var key = parcel.readString() ?: return@repeat
            var value = parcel.readString() ?: return@repeat
            errorOnReadable[key] = value
        }
    }

    constructor(json: JSONObject) : this() {
        try {
            this.json = json
            // Each early return leaves every later field at its default; for example, a missing
            // "requested_seats" leaves requestedSeats at -1 and hasPaid false.
            id = readOrPutErrorOnFail<Int>("id")
                ?: return
            customer = PCustomer(readOrPutErrorOnFail<JSONObject>("customer") ?: return)
            passengerStatus = PassengerStatus.values().getValue(
                readOrPutErrorOnFail<String>("passenger_status") ?: return
            )

            requestedSeats = readOrPutErrorOnFail<Int>("requested_seats") ?: return
            isFreshCustomer = readOrPutErrorOnFail<Boolean>("is_fresh_customer") ?: return
            hasPaid = readOrPutErrorOnFail<Boolean>("has_paid") ?: return
            pickupNode = PNode(readOrPutErrorOnFail<JSONObject>("pickup_node") ?: return)
            bookingStatus = BookingStatus.values().getValue(
                readOrPutErrorOnFail<String>("status") ?: return
            )
            bookingType = BookingType.values().getValue(
                readOrPutErrorOnFail<String>("place_type") ?: return
            )


        } catch(e : JSONException) {
            // A JSONException thrown anywhere in the try is printed and swallowed, so the object
            // keeps whatever fields were assigned before it.
            e.printStackTrace()
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The json string goes first to match the first readString in the parcel constructor.
        parcel.writeString(json.toString())
        parcel.writeInt(id)
        parcel.writeParcelable(customer, flags)
        parcel.writeString(passengerStatus.stringValue)
        parcel.writeInt(requestedSeats)
        // Each boolean takes one byte, 1 or 0, and is read back by testing for nonzero.
        parcel.writeByte((if (isFreshCustomer) 1 else 0).toByte())
        parcel.writeByte((if (hasPaid) 1 else 0).toByte())
        parcel.writeParcelable(pickupNode, flags)
        parcel.writeString(bookingStatus.stringValue)
        parcel.writeString(bookingType.name)
        // The count precedes the pairs so the reading side knows how many times to repeat.
        parcel.writeInt(errorOnReadable.size)
        errorOnReadable.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeString(value)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires the creator to be reachable as the static CREATOR field, which this
     * named companion provides.
     */
    companion object CREATOR : Parcelable.Creator<PDriverBooking> {
        override fun createFromParcel(parcel: Parcel): PDriverBooking {
            return PDriverBooking(parcel)
        }

        override fun newArray(size: Int): Array<PDriverBooking?> {
            return arrayOfNulls(size)
        }
    }

}
