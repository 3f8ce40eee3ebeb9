package io.ralbetia.padamvx.utils.formular

import org.json.JSONObject

/**
 * Only the first message in the key's JSON array is returned. Null when the key is absent.
 */
fun Formular.getError(json: JSONObject, key: String) = if (json.has(key)) json.getJSONArray(key).getString(0) else null

fun Formular.clearAllFormErrorContent() {
    items.forEach { it.errorText = null }
}
