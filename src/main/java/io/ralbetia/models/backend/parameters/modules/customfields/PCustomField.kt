/*
 * Parses a custom-fields block into a search request and optional passport info, and moves it
 * through parcels using the same field order on both sides.
 */
package io.ralbetia.models.backend.parameters.modules.customfields

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import org.json.JSONException
import org.json.JSONObject

class PCustomField : PModel {
    override var id: Int = -1
    override var errorOnReadable: HashMap<String, String> = HashMap()
    override var json: JSONObject = JSONObject()
    var searchRequest: PRequestField? = null
    var passportInfo: PPassportInfo? = null
    constructor()
    constructor(source: JSONObject?) : this(){
        try {
            if (source != null){
                   json = source
                   var customFieldToPass:JSONObject? = null

                   try { if (!source.isNull("search_request")) customFieldToPass = source.getJSONObject("search_request")}catch(e: JSONException){errorOnReadable["search_request"] = "$e"}
                   // Built even when search_request is missing, null or not an object, so
                   // searchRequest is non-null after parsing a non-null source.
                   searchRequest = PRequestField(customFieldToPass)

                   var passportInfoToPass:JSONObject? = null
                   // Passport info is built only when the key exists. With {} passportInfo stays
                   // null. With {"passport_id": null}, or a non-object value like 42, it becomes
                   // PPassportInfo(null), and the non-object case also records an error under
                   // "passport_id".
                   if (source.has("passport_id")) {
                       try { if (!source.isNull("passport_id")) passportInfoToPass = source.getJSONObject("passport_id") }catch(e: JSONException){errorOnReadable["passport_id"] = "$e"}
                       passportInfo = PPassportInfo(passportInfoToPass)
                   }

            }
        }catch (e:JSONException){
            e.printStackTrace()
        }
    }

    /**
     * id is not parcelled, so an unparcelled instance keeps -1. Reads must follow writeToParcel's
     * order: json, searchRequest, passportInfo.
     */
    constructor(p: Parcel) : this() {
        p.readString()?.let { json = JSONObject(it) }
        p.readParcelable<PRequestField>(PRequestField::class.java.classLoader).let { searchRequest = it }
        p.readParcelable<PPassportInfo>(PPassportInfo::class.java.classLoader).let { passportInfo = it }
    }

    override fun writeToParcel(dest: Parcel, flags: Int)  = with(dest) {
        writeString(json.toString())
        writeParcelable(searchRequest, flags)
        writeParcelable(passportInfo, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PCustomField> {
        override fun createFromParcel(parcel: Parcel): PCustomField = PCustomField(parcel)
        override fun newArray(size: Int): Array<PCustomField?> = arrayOfNulls(size)
    }
}
