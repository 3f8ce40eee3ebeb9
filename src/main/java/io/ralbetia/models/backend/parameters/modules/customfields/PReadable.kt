package io.ralbetia.models.backend.parameters.modules.customfields

import io.ralbetia.models.backend.tryGet
import org.json.JSONObject

/** The value under key, or this default when it is absent, null or of another type. */
inline fun <reified T> T.getReadable(json: JSONObject, key: String): T = json.tryGet<T>(key) ?: this
