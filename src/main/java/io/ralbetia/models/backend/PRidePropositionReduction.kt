/*
 * Models a ride proposition's discount figures, read from a JSON row and carried between Android
 * components as a Parcelable. The JSON constructor reads each field separately: a missing or null
 * key leaves the -1 sentinel, and a value of the wrong type also leaves -1 and records the
 * exception text in errorOnReadable under that JSON key. writeToParcel and the Parcel constructor
 * must keep exactly the same field order. json and errorOnReadable are not parceled, so an
 * unparceled copy has them empty.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class PRidePropositionReduction() : PModel, Parcelable {

    /**
     * The companion is named CREATOR so the Android framework can find it when it unparcels this
     * class.
     */
    companion object CREATOR : Parcelable.Creator<PRidePropositionReduction> {
        override fun createFromParcel(parcel: Parcel) = PRidePropositionReduction(parcel)
        override fun newArray(size: Int) = arrayOfNulls<PRidePropositionReduction>(size)

        fun fromProfile(row: JSONObject) = PRidePropositionReduction(row)
    }

    /**
     * -1 is the sentinel for "absent or unreadable", and every numeric field below uses the same
     * convention.
     */
    override var id = -1

    var reduction = PReduction()
    var unitDiscountPrice = -1.0
    var passengerNumber = -1
    var unitDiscount = -1.0
    var percentageDiscount = -1.0
    var totalDiscount = -1.0
    var discountedPrice = -1.0
    var discountValue = -1.0

    override var json = JSONObject()
    override var errorOnReadable: HashMap<String, String> =  HashMap()

    constructor(row: JSONObject) : this() {
        try {
            // row and json are the same object, so isNull on json and the getters on row read the
            // same data.
            json = row

            // For {"id":null} or no id key, isNull is true, giving null and then -1. For
            // {"id":"abc"}, getInt throws, the message is stored under "id", and id becomes -1.
            id = try {
                if (json.isNull("id")) null else row.getInt("id")
            } catch (e: JSONException) {
                errorOnReadable["id"] = e.toString()
                null
            } ?: -1
            // A missing or unreadable discount_profile becomes an empty JSONObject, so PReduction
            // is still built from an object rather than null.
            val traceJson = try {
                if (json.isNull("discount_profile")) null else json.getJSONObject("discount_profile")
            } catch (e: JSONException) {
                errorOnReadable["discount_profile"] = e.toString()
                null
            } ?: JSONObject()

            reduction = PReduction(traceJson)

            unitDiscountPrice = try {
                if (json.isNull("unit_discounted_price")) null else row.getDouble("unit_discounted_price")
            } catch (e: JSONException) {
                errorOnReadable["unit_discounted_price"] = e.toString()
                null
            } ?: -1.0

            passengerNumber = try {
                if (json.isNull("passengers_number")) null else row.getInt("passengers_number")
            } catch (e: JSONException) {
                errorOnReadable["passengers_number"] = e.toString()
                null
            } ?: -1
            unitDiscount = try {
                if (json.isNull("unit_discount")) null else row.getDouble("unit_discount")
            } catch (e: JSONException) {
                errorOnReadable["unit_discount"] = e.toString()
                null
            } ?: -1.0
            percentageDiscount = try {
                if (json.isNull("percentage_discount")) null else row.getDouble("percentage_discount")
            } catch (e: JSONException) {
                errorOnReadable["percentage_discount"] = e.toString()
                null
            } ?: -1.0

            totalDiscount = try {
                if (json.isNull("total_discount")) null else row.getDouble("total_discount")
            } catch (e: JSONException) {
                errorOnReadable["total_discount"] = e.toString()
                null
            } ?: -1.0
            discountValue = try {
                if (json.isNull("discount_value")) null else row.getDouble("discount_value")
            } catch (e: JSONException) {
                errorOnReadable["discount_value"] = e.toString()
                null
            } ?: -1.0

            discountedPrice = try {
                if (json.isNull("discounted_price")) null else row.getDouble("discounted_price")
            } catch (e: JSONException) {
                errorOnReadable["discounted_price"] = e.toString()
                null
            } ?: -1.0

        } catch (e: JSONException) {
            // This only prints the error, and any field not yet assigned keeps its -1 default.
            e.printStackTrace()
        }
    }

    /**
     * The read order must match writeToParcel exactly: int id, the PReduction, then six doubles
     * with passengerNumber as the int in between.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()

        // If a null PReduction was written, the default empty PReduction from the primary
        // constructor is kept.
        val og = parcel.readParcelable<PReduction>(PReduction::class.java.classLoader)
        if (og != null)
            reduction = og

        unitDiscountPrice = parcel.readDouble()
        passengerNumber = parcel.readInt()
        unitDiscount = parcel.readDouble()
        percentageDiscount = parcel.readDouble()
        totalDiscount = parcel.readDouble()
        discountedPrice = parcel.readDouble()
        discountValue = parcel.readDouble()

    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)

        parcel.writeParcelable(reduction, flags)
        parcel.writeDouble(unitDiscountPrice)
        parcel.writeInt(passengerNumber)
        parcel.writeDouble(unitDiscount)
        parcel.writeDouble(percentageDiscount)
        parcel.writeDouble(totalDiscount)
        parcel.writeDouble(discountedPrice)
        parcel.writeDouble(discountValue)

    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    override fun describeContents() = 0

}
