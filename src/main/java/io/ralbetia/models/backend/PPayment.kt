/*
 * Holds a payment's amounts, invoice, promo code, card, mode and discount lines, built from a
 * backend JSON object or from a Parcel and written back to a Parcel. The JSON constructor falls
 * back to each field's default whenever readJSON yields null. The Parcel constructor and
 * writeToParcel must keep the same order: json text, id, amounts, invoice, promo code, card, mode
 * string, error map, then the typed reduction list.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.StringRepresentable
import io.ralbetia.models.frontend.getValue
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class PPayment() : PModel {

    /**
     * Defaults to -1.0, which the JSON constructor keeps when readJSON yields null for the amount
     * keys.
     */
    var initialAmount: Double = -1.0
    var amount: Double = -1.0
    var invoice: String = ""
    var promoCode: PPromoCode = PPromoCode()
    var usedCreditCard: String = ""
    var mode: Mode = Mode.ZERO

    var reductionsDetails:List<PRidePropositionReduction> = arrayListOf()

    constructor(json: JSONObject) : this() {
        try {
            this.json = json
            this.id = readJSON<Int>("id") ?: this.id
            this.initialAmount = readJSON<Double>("initial_amount") ?: this.initialAmount
            this.amount = readJSON<Double>("amount") ?: this.amount
            this.invoice = readJSON<String>("invoice") ?: this.invoice
            // The promo code is always rebuilt, even when the key is missing or null
            this.promoCode = PPromoCode(readJSON<JSONObject>("promo_code"))
            this.usedCreditCard = readJSON<String>("used_credit_card") ?: this.usedCreditCard
            // A missing mode key falls back to the current stringValue, ZERO, before the enum
            // lookup by string.
            this.mode = Mode.values().getValue(readJSON<String>("mode") ?: this.mode.stringValue)
            // The reduction list is replaced only when the array is present; a 2-element array
            // yields indices 0 and 1, each turned into a PRidePropositionReduction.
            readJSON<JSONArray>("payment_discount_values")?.let { jsonArray ->
                reductionsDetails = mutableListOf<PRidePropositionReduction>().apply { (0..(jsonArray.length() - 1))
                        .forEach { i -> this.add(PRidePropositionReduction(jsonArray.getJSONObject(i))) } } }
        } catch (e: JSONException) {
            // A malformed value stops parsing at that field, so earlier fields keep their parsed
            // values and later ones keep their defaults.
            e.printStackTrace()
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; any mismatch shifts every
     * later read.
     */
    constructor(parcel: Parcel) : this() {
        // Frontend
        parcel.readString() { json = JSONObject(it) }

        // Backend
        id = parcel.readInt()
        initialAmount = parcel.readDouble()
        amount = parcel.readDouble()
        parcel.readString() { invoice = it }
        parcel.readParcelable<PPromoCode>(PPromoCode::class.java.classLoader) { promoCode = it }
        parcel.readString() { usedCreditCard = it }
        parcel.readString() { mode  = Mode.values().getValue(it) }
        // The error map arrives as a count followed by key and value strings; a null key or value
        // skips that pair.
        repeat(parcel.readInt()) {
            val key: String = parcel.readString() ?: return@repeat
            val value: String = parcel.readString() ?: return@repeat
            errorOnReadable[key] = value
        }

        // When createTypedArray returns null, the default empty list stays.
        parcel.createTypedArray(PRidePropositionReduction.CREATOR)?.let { details: Array<PRidePropositionReduction> ->
            reductionsDetails = details.toList() } }

    // Frontend
    override var json: JSONObject = JSONObject()

    // Backend
    override var id: Int = -1
    override var errorOnReadable: HashMap<String, String> = hashMapOf()

    /////////////
    // Parcelable
    override fun writeToParcel(dest:Parcel, flags: Int) = dest.complete {
        // Frontend
        write(json.toString())

        // Backend
        write(id)
        write(initialAmount)
        write(amount)
        write(invoice)
        write(promoCode, flags)
        write(usedCreditCard)
        write(mode.stringValue)
        write(errorOnReadable)
        writeTypedList(reductionsDetails)
    }

    override fun describeContents(): Int { return 0 }

    /**
     * Android uses this creator to rebuild a PPayment through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<PPayment> {
        override fun createFromParcel(parcel: Parcel): PPayment = PPayment(parcel)
        override fun newArray(size: Int): Array<PPayment?> = arrayOfNulls(size)
    }

    /////////
    // Enums
    enum class Mode(override val stringValue:kotlin.String): StringRepresentable {
        /**
         * Each stringValue matches the constant's name and is the text used when mode is read or
         * written.
         */
        CB("CB"),
        CREDIT("CREDIT"),
        WALLET("WALLET"),
        ONBOARD("ONBOARD"),
        ZERO("ZERO") }
}
