/*
 * Extension helpers that backend models use to read typed values from org.json objects and to
 * write and read Parcels. Nearly every read goes through typedValue, which calls the org.json
 * getter matching the requested class. The wrappers differ only on failure: they let the
 * JSONException through, return null, or record e.toString() under the key and return null. The
 * PModel forms read the model's own json and record in its errorOnReadable, so json must be
 * assigned before they run.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/*
 * The JSON and Parcel helpers the backend models read and write with. All JSON reads give null for
 * an absent or null key and throw JSONException for a value of another type, unless they say they
 * record it: those put the error text in errorOnReadable under the key and give null.
 */

/** The value under key as a T (Int, Long, Double, Float, Boolean, String, JSONObject, JSONArray). */
@Suppress("UNCHECKED_CAST")
fun <T> JSONObject.typedValue(key: String, type: Class<T>): T? {
    // isNull is true both for an absent key and for JSON null, so either one returns null before
    // any getter runs.
    if (isNull(key)) return null
    return when (type as Class<*>) {
        // The org.json getters coerce where they can: the string "42" read as Int gives 42, and
        // 4.9 gives 4.
        Int::class.java, Int::class.javaObjectType -> getInt(key)
        Long::class.java, Long::class.javaObjectType -> getLong(key)
        Double::class.java, Double::class.javaObjectType -> getDouble(key)
        Float::class.java, Float::class.javaObjectType -> getDouble(key).toFloat()
        Boolean::class.java, Boolean::class.javaObjectType -> getBoolean(key)
        // getString turns any present value into text, so a String read never fails on type: the
        // number 5 gives "5".
        String::class.java -> getString(key)
        JSONObject::class.java -> getJSONObject(key)
        JSONArray::class.java -> getJSONArray(key)
        else -> get(key)
    } as T
}

/** Like typedValue, but a value of another type gives null too. */
inline fun <reified T> JSONObject.tryGet(key: String): T? =
    try { typedValue(key, T::class.java) } catch (e: JSONException) { null }

inline fun <reified T> JSONObject.readable(key: String): T? = tryGet(key)

/** Records a missing key as well as a value of another type. */
inline fun <reified T> JSONObject.readAs(key: String, errors: HashMap<String, String>): T? =
    try { typedValue(key, T::class.java) ?: throw JSONException("No value for $key") } catch (e: JSONException) { errors[key] = e.toString(); null }

/**
 * A missing "id" records errors["id"] = "org.json.JSONException: No value for id" and returns
 * null.
 */
fun JSONObject.readAsInt(key: String, errors: HashMap<String, String>): Int? = readAs(key, errors)
fun JSONObject.readAsString(key: String, errors: HashMap<String, String>): String? = readAs(key, errors)
fun JSONObject.readAsBoolean(key: String, errors: HashMap<String, String>): Boolean? = readAs(key, errors)

/** An object with no keys counts as none. */
fun JSONObject?.orEmpty(): JSONObject? = this?.takeIf { it.length() > 0 }

// Reads of the model's own json

inline fun <reified T> PModel.readJSON(key: String): T? = json.typedValue(key, T::class.java)
inline fun <reified T> PModel.readFromJson(key: String): T? = readJSON(key)
inline fun <reified T> PModel.get(key: String): T? = readJSON(key)
/**
 * Runs block on this model at once; nothing is caught.
 */
fun PModel.readFromJson(block: (PModel) -> Unit) = block(this)

/** Records. */
inline fun <reified T> PModel.readOrPutErrorOnFail(key: String): T? =
    try { readJSON<T>(key) } catch (e: JSONException) { errorOnReadable[key] = e.toString(); null }

/**
 * These record only a value of another type; an absent key returns null with nothing recorded.
 */
fun PModel.readString(key: String): String? = readOrPutErrorOnFail(key)
fun PModel.readInt(key: String): Int? = readOrPutErrorOnFail(key)
fun PModel.readDouble(key: String): Double? = readOrPutErrorOnFail(key)
fun PModel.readObject(key: String): JSONObject? = readOrPutErrorOnFail(key)

/**
 * These return null for an absent or null key and throw JSONException for a value of another type.
 */
fun PModel.tryNonNullInt(key: String): Int? = readJSON(key)
fun PModel.tryNonNullString(key: String): String? = readJSON(key)
fun PModel.tryNonNullJSONObject(key: String): JSONObject? = readJSON(key)

/** Runs the read in block, recording its failure; an absent or null key is recorded too. */
fun <T> PModel.read(key: String, block: () -> T): T? = try {
    // An absent key is thrown into the same catch, so it is recorded as "org.json.JSONException:
    // No value for key", the same as a failed read inside block.
    if (json.isNull(key)) throw JSONException("No value for $key") else block()
} catch (e: JSONException) { errorOnReadable[key] = e.toString(); null }

/** Runs the read in block when the key holds a value; an absent or null key is recorded. */
fun <T> PModel.readIfPresent(key: String, block: () -> T): T? =
    if (json.isNull(key)) { errorOnReadable[key] = "No value for $key"; null } else block()

// Reads of a given object

inline fun <reified T> PModel.read(fromJSON: JSONObject, key: String): T? = fromJSON.typedValue(key, T::class.java)
inline fun <reified T> PModel.get(fromJSON: JSONObject, key: String): T? = fromJSON.typedValue(key, T::class.java)
/**
 * Only null is replaced by default.
 */
fun <T> PModel.safeAssign(value: T?, default: T): T = value ?: default
/**
 * Reads "id" from the given object, not from the model's json; a value of another type throws.
 */
fun PModel.readIdFromJSON(json: JSONObject): Int? = json.typedValue("id", Int::class.java)
fun PModel.readStringFromJSON(json: JSONObject, key: String): String? = json.typedValue(key, String::class.java)
fun PModel.readJSONObjectFromJSON(json: JSONObject, key: String): JSONObject? = json.typedValue(key, JSONObject::class.java)

/** Records in the model's errorOnReadable. */
inline fun <reified T> getModelFieldSafelyFromJson(json: JSONObject, model: PModel, key: String): T? =
    try { json.typedValue(key, T::class.java) } catch (e: JSONException) { model.errorOnReadable[key] = e.toString(); null }

inline fun <reified T> parse(key: String, json: JSONObject): T? = json.typedValue(key, T::class.java)
/**
 * The default replaces only an absent or null value; a value of another type still throws.
 */
inline fun <reified T> parse(key: String, json: JSONObject, default: T): T = parse(key, json) ?: default
fun parseJSONArray(key: String, json: JSONObject): JSONArray? = json.typedValue(key, JSONArray::class.java)

// Parcel

/** Writes with the write forms below, receiver the parcel. */
fun Parcel.complete(block: Parcel.() -> Unit) = block()

/**
 * The overload is chosen from the argument type; readers must read the values back in the same
 * order.
 */
fun Parcel.write(value: String?) = writeString(value)
fun Parcel.write(value: Int) = writeInt(value)
fun Parcel.write(value: Double) = writeDouble(value)
fun Parcel.write(value: Parcelable?, flags: Int) = writeParcelable(value, flags)

/** The count, then each key and value, as the models' parcel constructors read them back. */
fun Parcel.write(map: Map<String, String>) {
    // The count goes first, so a reader knows how many key and value pairs follow, in the map's
    // iteration order.
    writeInt(map.size)
    map.forEach { writeString(it.key); writeString(it.value) }
}

/** Hands a non-null string to block. */
fun Parcel.readString(block: (String) -> Unit) { readString()?.let(block) }

/** Hands a non-null parcelable to block. */
fun <T : Parcelable> Parcel.readParcelable(loader: ClassLoader?, block: (T) -> Unit) { readParcelable<T>(loader)?.let(block) }
