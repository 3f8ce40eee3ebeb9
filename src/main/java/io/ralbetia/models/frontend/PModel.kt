package io.ralbetia.models.frontend

import android.os.Parcelable
import io.ralbetia.models.backend.typedValue
import org.joda.time.DateTime
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

interface PModel : Parcelable {

    /* Properties  */

    var id : Int
    var errorOnReadable : HashMap<String, String>
    var json : JSONObject
}



/* Extensions */

// Reads a typed value for the key; when the read fails and the value is required, the error is recorded
inline fun <reified T> PModel.read(fromJSON: JSONObject, key: String, type: Class<T>, isRequired : Boolean = true) : T? {
    var result: T? = null

    try {
        // A null or absent key leaves the result null and records no error.
        if (!fromJSON.isNull(key)) {
            result = when {
                type == Int::class.java -> {
                    fromJSON.getInt(key) as T
                }
                type == Long::class.java -> {
                    fromJSON.getLong(key) as T
                }
                // Float requests also go through getDouble, and the value is then converted to a Float.
                type == Double::class.java || type == Float::class.java -> {
                    if (type == Float::class.java) fromJSON.getDouble(key).toFloat() as T else fromJSON.getDouble(key) as T
                }
                type == String::class.java -> {
                    fromJSON.getString(key) as T
                }
                type == Boolean::class.java -> {
                    fromJSON.getBoolean(key) as T
                }
                type == JSONObject::class.java -> {
                    fromJSON.getJSONObject(key) as T
                }
                type == JSONArray::class.java -> {
                    fromJSON.getJSONArray(key) as T
                }
                else -> {
                    null
                }
            }!!
        }
    }
    catch (je : JSONException) {
        // Failures on optional keys are silent. Required keys store the exception text under the
        // key name.
        if (isRequired) {
            errorOnReadable[key] = je.toString()
        }
    }

    return result
}

/**
 * The value of the model's json under key; absent or null gives null, and a value of another type
 * gives null with the error recorded under the key.
 */
inline fun <reified T> PModel.readable(key: String) : T? =
    try { json.typedValue(key, T::class.java) } catch (je : JSONException) { errorOnReadable[key] = je.toString(); null }

/**
 * An empty string returns the current time instead of throwing. Other strings are parsed by Joda
 * DateTime.
 */
fun String.toDate() : Date {
    return if (this.isNotEmpty()) {
        DateTime(this).toDate()
    }
    else {
        Date()
    }
}

@JvmName("toDateOf")
fun toDate(value: String) : Date = value.toDate()

operator fun PModel.invoke() : PModel {return this}
