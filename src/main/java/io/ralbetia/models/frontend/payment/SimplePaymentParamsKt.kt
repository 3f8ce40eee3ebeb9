@file:JvmName("SimplePaymentParamsKt")

package io.ralbetia.models.frontend.payment

import org.json.JSONObject

// Nested maps are converted to nested JSON objects.
fun Map<String, Any>.toJson(): JSONObject {
    val result = JSONObject()
    for ((key, value) in this) {
        // Unchecked cast: any Map counts here, even one whose keys are not strings.
        val map = value as? Map<String, Any>
        // Non-map values, including lists, are put as they are.
        result.put(key, map?.toJson() ?: value)
    }
    return result
}
