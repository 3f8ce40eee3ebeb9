/*
 * Keeps a string map in SharedPreferences as one JSON string written by Gson and reads it back
 * with org.json.
 */
package io.ralbetia.utils

import android.content.SharedPreferences

import com.google.gson.Gson

import java.util.HashMap

import org.json.JSONObject

fun SharedPreferences.getHashMap(key: String): HashMap<String, String>? {
    val hashMap = HashMap<String, String>()
    // Returns null, not an empty map, when the key is absent or holds a non-string value.
    val storedJson = all[key] as? String ?: return null
    val jsonObject = JSONObject(storedJson)
    val keys = jsonObject.keys()
    while (keys.hasNext()) {
        val jsonKey = keys.next()
        val value = jsonObject.getString(jsonKey)
        hashMap[jsonKey] = value
    }
    return hashMap
}

fun SharedPreferences.Editor.putHashMap(key: String, value: HashMap<String, String>) {
    val json = Gson().toJson(value)
    this.putString(key, json)
    // apply is called here, so callers need not commit the editor themselves.
    this.apply()
}
