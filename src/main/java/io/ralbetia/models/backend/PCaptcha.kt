/*
 * Builds a captcha model from a backend JSON object, or rebuilds one from a Parcel. The JSON
 * constructor reads "id" into captchaId and "img" into a decoded Bitmap, storing any JSONException
 * text in errorOnReadable under that key. answer is never read from JSON and is only carried
 * through parcelling. writeToParcel and the Parcel constructor exchange the same four fields.
 */
package io.ralbetia.models.backend

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64

import io.ralbetia.models.frontend.PModel

import org.json.JSONException
import org.json.JSONObject

class PCaptcha() : PModel {

    override var json: JSONObject = JSONObject()
    override var errorOnReadable: HashMap<String, String> = HashMap()
    override var id = -1

    var captchaId = ""
    var image: Bitmap? = null
    var answer = ""

    constructor(json: JSONObject) : this() {
        this.json = json
        try {
            // A null or missing "id" gives an empty captchaId, as does a read error, which is also
            // recorded under "id".
            captchaId = try {
                if (!this.json.isNull("id"))
                    json.getString("id")
                else
                    null
            } catch (e: JSONException) {
                errorOnReadable["id"] = e.toString()
                null
            } ?: ""

            // A null or unreadable "img" passes null, so image stays null.
            decodeImage(try {
                if (!this.json.isNull("img"))
                    json.getString("img")
                else
                    null
            } catch (e: JSONException) {
                errorOnReadable["img"] = e.toString()
                null
            })

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        // The string template turns a null read into the text "null", not an empty string.
        captchaId = "${parcel.readString()}"
        image = parcel.readParcelable<Bitmap>(Bitmap::class.java.classLoader)
        answer = "${parcel.readString()}"
    }

    /**
     * Field order here must match the Parcel constructor, which reads id, captchaId, image and answer
     * in this same sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(captchaId)
        parcel.writeParcelable(image, flags)
        parcel.writeString(answer)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Strips the JPEG data-URI prefix and decodes the Base64 payload into a bitmap
    private fun decodeImage(imageData: String?) {
        imageData?.let {
            // Only this exact, case-sensitive JPEG prefix is removed, and decodeByteArray returns
            // null when the bytes are not a decodable image.
            val decodedString = Base64.decode(it.replace("data:image/jpeg;base64,", "", false), Base64.DEFAULT)
            image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
        }
    }

    /**
     * Android locates this CREATOR to rebuild instances through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<PCaptcha> {
        override fun createFromParcel(parcel: Parcel): PCaptcha {
            return PCaptcha(parcel)
        }

        override fun newArray(size: Int): Array<PCaptcha?> {
            return arrayOfNulls(size)
        }
    }
}
