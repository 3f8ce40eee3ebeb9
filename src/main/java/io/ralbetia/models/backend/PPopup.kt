/*
 * Builds a popup model from backend JSON or from an Android Parcel, and later picks which of four
 * callbacks should show it. The JSON constructor reads each key on its own, keeping defaults for
 * absent or null keys and recording unreadable ones in errorOnReadable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, because the Parcel carries no field
 * names. displayPopup only reads the parsed fields and never changes them.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * A popup model read from the backend JSON. Fields that can't be read are recorded in
 * [errorOnReadable] under their JSON key.
 */
class PPopup : PModel {

    override var json: JSONObject = JSONObject()
    override var errorOnReadable: HashMap<String, String> = HashMap()
    /**
     * Stays -1 when the JSON has no usable "id" key.
     */
    override var id: Int = -1
    var title: String = ""
    var message: String = ""
    var cancelButtonTitle: String = ""
    var urlButtonTitle: String? = null
        get() = field
    var urlButtonLink: String? = null
        get() = field
    var image: String? = null
        get() = field


    constructor()

    @Throws(JSONException::class)
    constructor(json: JSONObject) {
        try {
            this.json = json

            // Each key gets its own try, so one value of the wrong type, such as an object under
            // "title", is recorded and the remaining keys are still read.
            try {
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case keeps the default value.
                if (!this.json.isNull("id")) this.id = json.getInt("id")
            } catch (e: JSONException) {
                this.errorOnReadable["id"] = e.toString()
            }
            try {
                if (!this.json.isNull("title")) this.title = json.getString("title")
            } catch (e: JSONException) {
                this.errorOnReadable["title"] = e.toString()
            }
            try {
                if (!this.json.isNull("message")) this.message = json.getString("message")
            } catch (e: JSONException) {
                this.errorOnReadable["message"] = e.toString()
            }
            try {
                if (!this.json.isNull("cancel_button_title"))
                    this.cancelButtonTitle = json.getString("cancel_button_title")
            } catch (e: JSONException) {
                this.errorOnReadable["cancel_button_title"] = e.toString()
            }
            try {
                // Unlike the three non-null strings above, an absent or null key assigns null here
                // rather than keeping the field's current value.
                this.urlButtonTitle =
                        if (!this.json.isNull("url_button_title"))
                            json.getString("url_button_title")
                        else null
            } catch (e: JSONException) {
                this.errorOnReadable["url_button_title"] = e.toString()
            }
            try {
                this.urlButtonLink =
                        if (!this.json.isNull("url_button_link"))
                            json.getString("url_button_link")
                        else null
            } catch (e: JSONException) {
                this.errorOnReadable["url_button_link"] = e.toString()
                this.urlButtonLink = null
            }
            try {
                this.image = if (!this.json.isNull("image")) json.getString("image") else null
            } catch (e: JSONException) {
                this.errorOnReadable["image"] = e.toString()
                this.image = null
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    constructor(parcel: Parcel) {
        // Reads must follow writeToParcel's order exactly: json, id, three strings, three nullable
        // strings, then the error map. A null string read here leaves the field's default in
        // place.
        parcel.readString()?.let { json = JSONObject(it) }
        id = parcel.readInt()
        parcel.readString()?.let { title = it }
        parcel.readString()?.let { message = it }
        parcel.readString()?.let { cancelButtonTitle = it }
        urlButtonTitle = parcel.readString()
        urlButtonLink = parcel.readString()
        image = parcel.readString()
        val errorLength = parcel.readInt()
        for (i in 0 until errorLength) {
            val key = parcel.readString() ?: continue
            val value = parcel.readString() ?: continue
            errorOnReadable[key] = value
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The JSON is stored as text, and the Parcel constructor parses it into a new JSONObject.
        parcel.writeString(json.toString())
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(cancelButtonTitle)
        parcel.writeString(urlButtonTitle)
        parcel.writeString(urlButtonLink)
        parcel.writeString(image)
        // Entry count, read back by the Parcel constructor before the entries
        parcel.writeInt(errorOnReadable.size)
        for ((key, value) in errorOnReadable) {
            parcel.writeString(key)
            parcel.writeString(value)
        }
    }

    /**
     * Zero means the Parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Calls the one callback that fits what this popup holds: nothing to show (no title nor
     * message), an image, a link button, or a plain message.
     */
    fun displayPopup(onNothing: () -> Unit, onImage: (PPopup) -> Unit, onLink: (PPopup) -> Unit, onMessage: (PPopup) -> Unit) = when {
        // Branch order sets the priority. With title "Hi" and both an image and a link set, only
        // onImage runs. With an empty title and an empty message, onNothing runs even when an
        // image is set.
        title.isEmpty() && message.isEmpty() -> onNothing()
        !image.isNullOrEmpty() -> onImage(this)
        !urlButtonLink.isNullOrEmpty() -> onLink(this)
        else -> onMessage(this)
    }

    /**
     * Android finds this creator by the static name CREATOR when it rebuilds the object from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PPopup> {

        override fun createFromParcel(parcel: Parcel): PPopup =
            PPopup(parcel)


        /**
         * The array's slots start as null, and the framework fills them.
         */
        override fun newArray(size: Int): Array<PPopup?> = arrayOfNulls(size)
    }


}
