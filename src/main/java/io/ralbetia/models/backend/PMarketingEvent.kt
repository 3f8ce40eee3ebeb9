/*
 * Represents a marketing event that can be built from a JSON object, restored from an Android
 * Parcel, or written back to one. The JSON constructor reads each key and keeps the field's
 * default whenever the lookup yields null. It also turns the action and notification type strings
 * into enum values and the start and end strings into Dates. The parcel constructor must read
 * fields in exactly the order writeToParcel writes them, so any field added or reordered in one
 * has to be matched in the other. CREATOR is the hook Android uses to rebuild instances from a
 * Parcel.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.getValue
import io.ralbetia.models.frontend.toDate
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

class PMarketingEvent : PModel {

    /**
     * Holds the source JSON object; it is written whole to the parcel as a string and parsed again
     * on read.
     */
    override var json: JSONObject = JSONObject()

    override var id: Int = -1

    var shortTitle: String = ""
    var longTitle: String? = null
    var shortText: String = ""
    var longText: String? = null
    var shortImage: String? = null
    var shortImageUrl : String? = null
    var actionType: ActionType = ActionType.NONE
    var actionUrl: String? = null
    var notificationType: EventType = EventType.INFORMATION
    /**
     * Kept as the raw string so it can be parcelled alongside startDatetime, which the JSON
     * constructor derives from it.
     */
    private var startDate: String = ""
    /**
     * Both constructors that take input overwrite this: the JSON one with startDate.toDate(), even
     * when "start_date" is missing, and the parcel one with the stored Date.
     */
    var startDatetime: Date = Date()
    private var endDate: String = ""
    var endDatetime: Date = Date()

    /**
     * Stays null unless an "assets" array is present; an empty array gives an empty list, not
     * null.
     */
    var imageUrls: ArrayList<String>? = null

    override var errorOnReadable: HashMap<String, String> = HashMap()

    /*
    *********************************************************
    ** INIT
    *********************************************************
    **/
    /**
     * ** BLANK INIT

     */
    constructor()

    /**
     * ** INIT WITH JSON OBJECT

     * @param json : to initialise object with
     */
    constructor(json: JSONObject) : this() {
        // Only JSONException is caught, and fields assigned before the failing lookup keep their
        // new values.
        try {
            this.json = json
            this.id = json.tryGet("id") ?: id
            this.shortTitle = json.tryGet("short_title") ?: shortTitle
            this.longTitle = json.tryGet("long_title") ?: longTitle
            this.shortText = json.tryGet("short_text") ?: shortText
            this.longText = json.tryGet("long_text") ?: longText
            // If "short_image" is absent, shortImage keeps its default and the remaining
            // fields are still read.
            this.shortImage = json.tryGet("short_image") ?: shortImage
            this.shortImageUrl = json.tryGet("short_image") ?: shortImageUrl
            // A missing "action_type" leaves actionType at its default.
            this.actionType = json.tryGet<String>("action_type")?.let { ActionType.values().getValue(it) } ?: actionType
            this.actionUrl = json.tryGet("action_url") ?: actionUrl
            // A missing "notification_type" leaves notificationType at its default.
            this.notificationType = json.tryGet<String>("notification_type")?.let { EventType.values().getValue(it) } ?: notificationType
            this.startDate = json.tryGet("start_date") ?: startDate
            this.startDatetime = startDate.toDate()
            this.endDate = json.tryGet("end_date") ?: endDate
            this.endDatetime = endDate.toDate()

            val imageUrls : ArrayList<String> = ArrayList()

            val assets = json.tryGet<JSONArray>("assets")
            if (assets != null){
                 // For an array of length 3, i runs 0, 1, 2; for length 0 the range 0..-1 is empty
                 // and nothing is added.
                 for( i in 0..assets.length() -1){
                     val asset = assets.get(i)
                     imageUrls.add(asset as String)
                 }
                this.imageUrls = imageUrls
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * ** INIT WITH PARCEL

     * @param parcel : to initialise object with
     */
    constructor(parcel : Parcel) : this() {
        // A nullable field written as null by writeString comes back null; for non-null fields,
        // let keeps the default when the read yields null.
        parcel.readString()?.let {
            this.json = JSONObject(it)
        }
        this.id = parcel.readInt()
        parcel.readString()?.let {
            this.shortTitle = it
        }
        this.longTitle = parcel.readString()
        parcel.readString()?.let {
            this.shortText = it
        }
        this.longText = parcel.readString()
        this.shortImage = parcel.readString()
        this.shortImageUrl = parcel.readString()
        parcel.readString()?.let {
            this.actionType = ActionType.values().getValue(it)
        }
        this.actionUrl = parcel.readString()
        parcel.readString()?.let {
            this.notificationType = EventType.values().getValue(it)
        }
        parcel.readString()?.let {
            this.startDate = it
        }
        // This cast relies on writeToParcel having written a Date with writeSerializable at this
        // same position.
        this.startDatetime = parcel.readSerializable() as Date
        parcel.readString()?.let {
            this.endDate = it
        }
        this.endDatetime = parcel.readSerializable() as Date

        // Reads the list written by writeStringList; a list written as null comes back as null.
        this.imageUrls = parcel.createStringArrayList()

        // The count comes from writeToParcel; with 2 entries, i runs over 0..1, reading a key and
        // then a description each time.
        for (i in 0..parcel.readInt() - 1) {
            val key = parcel.readString() ?: continue
            val description = parcel.readString() ?: continue
            this.errorOnReadable.put(key, description)
        }
    }

    /**
     * ** to conform to Parcelable
     */
    override fun describeContents(): Int {
        // Returning 0 declares that no file descriptors are carried in the parcel.
        return 0
    }


    /**
     * ** to conform to Parcelable
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.json.toString())
        parcel.writeInt(this.id)
        parcel.writeString(this.shortTitle)
        parcel.writeString(this.longTitle)
        parcel.writeString(this.shortText)
        parcel.writeString(this.longText)
        parcel.writeString(this.shortImage)
        parcel.writeString(this.shortImageUrl)
        // The stringValue written here is turned back into the enum by getValue in the parcel
        // constructor.
        parcel.writeString(this.actionType.stringValue)
        parcel.writeString(this.actionUrl)
        parcel.writeString(this.notificationType.stringValue)
        parcel.writeString(this.startDate)
        parcel.writeSerializable(this.startDatetime)
        parcel.writeString(this.endDate)
        parcel.writeSerializable(this.endDatetime)

        parcel.writeStringList(this.imageUrls)

        // entry count, read back by the parcel constructor
        parcel.writeInt(this.errorOnReadable.size)
        for ((k, v) in this.errorOnReadable) {
            parcel.writeString(k)
            parcel.writeString(v)
        }
    }

    /**
     * ** to conform to Parcelable
     */
    companion object CREATOR : Parcelable.Creator<PMarketingEvent> {
        override fun createFromParcel(parcel: Parcel): PMarketingEvent {
            return PMarketingEvent(parcel)
        }

        override fun newArray(size: Int): Array<PMarketingEvent?> {
            // Returns an array of the requested size with every slot null.
            return arrayOfNulls(size)
        }
    }
}
