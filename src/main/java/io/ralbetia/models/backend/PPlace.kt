/*
 * PPlace models one stop on a route, built either from an API JSON object or from a Parcel. The
 * JSON constructor reads required keys in a fixed order and quits at the first one that comes back
 * null, so later fields keep their defaults. Booking arrays become PDriverBooking lists, the node
 * becomes a PNode and the access extras go through PAccess. The Parcel constructor reads fields in
 * its own fixed sequence, and CREATOR routes Android's unparcelling to it.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.toDate
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PPlace() : PModel {
	enum class Type(val value: String) {
		PARKING("PARKING"), BOOKING_STOP("BOOKING_STOP");

		/**
		 * The receiver is ignored: values() is scanned for a matching string, so "PARKING" gives
		 * PARKING and any unknown string gives BOOKING_STOP.
		 */
		fun fromJson(value: String): Type {
			for (type in values()) {
				if (type.value == value) {
					return type
				}
			}
			return BOOKING_STOP
		}
	}

	enum class Status(val value: String) {
		VISITED(""),
		NOT_VISITED("NOT_VISITED"), WAITING_FOR_CONFIRM("WAITING_FOR_CONFIRM"), LEAVED("LEAVED");

		/**
		 * Same scan as Type.fromJson, with NOT_VISITED as the fallback for unmatched strings.
		 */
		fun fromJson(value: String): Status {
			for (status in values()) {
				if (status.value == value) {
					return status
				}
			}
			return NOT_VISITED
		}
	}

	override var id: Int = -1
	override var json: JSONObject = JSONObject()
	override var errorOnReadable: HashMap<String, String> = HashMap()

	/**
	 * Each raw date string is kept beside its parsed Date, and the Parcel constructor restores
	 * both.
	 */
	private var arrivalDate: String = ""
	var arrivalTime: Date = Date()

	private var latestBookingDate: String = ""
	var latestBookingTime: Date = Date()

	private var departureDate: String = ""
	var departureTime: Date = Date()

	var toPickup: List<PDriverBooking> = ArrayList()
	var toDropoff: List<PDriverBooking> = ArrayList()
	var node = PNode()

	var status: Status = Status.NOT_VISITED
	var type: Type = Type.BOOKING_STOP

	var commonAvailableSeats: Int = -1

	/** The place's rank in the service; the api numbers the places from 1 in this order. */
	var order: Int = -1

	var isAlreadyVisited: Boolean = false
	var canLeavePlace: Boolean = false
	var isAccess: Boolean? = null

	constructor(json: JSONObject) : this() {
		this.json = json
		// Every "?: return" ends construction at the first null: if "node" is null, the flags,
		// access, status, type, seats and order keep their defaults, while id, the dates and both
		// lists are already set.
		try {

			id = json.readable(key = "id") ?: return
			arrivalDate = json.readable(key = "arrival_time") ?: return
			arrivalTime = arrivalDate.toDate()
			latestBookingDate = json.readable(key = "latest_booking_time") ?: return
			latestBookingTime = latestBookingDate.toDate()
			departureDate = json.readable(key = "departure_time") ?: return
			departureTime = departureDate.toDate()
			toPickup = json.readable<JSONArray>(key = "to_pickup")?.formatList() ?: return
			toDropoff = json.readable<JSONArray>(key = "to_dropoff")?.formatList() ?: return
			node = PNode(json.readable<JSONObject>(key = "node") ?: return)

			isAlreadyVisited = json.readable(key = "is_already_visited") ?: return
			canLeavePlace = json.readable(key = "can_leave_place") ?: return

			// An absent "extras_access" makes checkAccessExtra return null, so status, type, seats
			// and order are never read.
			isAccess = json.readable<JSONObject>(key = "extras_access").checkAccessExtra() ?: return

			status = status.fromJson(json.readable(key = "status") ?: return)
			type = type.fromJson(json.readable(key = "type") ?: return)

			// These two keys are optional: a null keeps the default rather than returning.
			commonAvailableSeats = json.readable(key = "common_available_seats") ?: commonAvailableSeats
			order = json.readable(key = "order") ?: order

		} catch (e: JSONException) {
			e.printStackTrace()
		}
	}

	/**
	 * Returns null for a missing object, otherwise the isAccess that PAccess derives from it.
	 */
	private fun JSONObject?.checkAccessExtra(): Boolean? {
		return if (this == null) {
			null
		} else {
			val extras = PAccess(this@checkAccessExtra)
			extras.isAccess
		}
	}

	private fun JSONArray.formatList(): ArrayList<PDriverBooking> {
		val list = ArrayList<PDriverBooking>()
		for (indexDriver in 0 until this.length()) {
			// Each element is cast to JSONObject before it is wrapped as a PDriverBooking.
			val member = this[indexDriver] as JSONObject
			list.add(PDriverBooking(member))
		}
		return list
	}

	//##################PARCELABLE#####################
	constructor(parcel: Parcel) : this() {
		// Reads must follow the exact order of the written data, and a null string leaves that
		// field at its default.
		parcel.readString()?.let { json = JSONObject(it) }
		id = parcel.readInt()
		parcel.readString()?.let { arrivalDate = it }
		arrivalTime = parcel.readSerializable() as Date
		parcel.readString()?.let { latestBookingDate = it }
		latestBookingTime = parcel.readSerializable() as Date
		parcel.readString()?.let { departureDate = it }
		departureTime = parcel.readSerializable() as Date
		parcel.createTypedArray(PDriverBooking.CREATOR)?.let { toPickup = it.toList() }
		parcel.createTypedArray(PDriverBooking.CREATOR)?.let { toDropoff = it.toList() }
		parcel.readParcelable<PNode>(PNode::class.java.classLoader)?.let { node = it }
		isAlreadyVisited = parcel.readByte() != 0.toByte()
		canLeavePlace = parcel.readByte() != 0.toByte()
		// After unparcelling, isAccess is always true or false, never null.
		isAccess = parcel.readByte() != 0.toByte()
		parcel.readString()?.let { status = status.fromJson(it) }
		parcel.readString()?.let { type = type.fromJson(it) }
		commonAvailableSeats = parcel.readInt()

		// A count comes first, then key and value strings; a pair with a null key or value is not
		// stored.
		for (i in 0 until parcel.readInt()) {
			errorOnReadable[parcel.readString() ?: continue] = parcel.readString() ?: continue
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {

	}

	companion object CREATOR : Parcelable.Creator<PPlace> {
		override fun createFromParcel(parcel: Parcel): PPlace {
			return PPlace(parcel)
		}

		override fun newArray(size: Int): Array<PPlace?> {
			return arrayOfNulls(size)
		}
	}
}
