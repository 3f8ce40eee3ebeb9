package io.ralbetia.api

import org.json.JSONObject

/** What a backend call hands over on success: the response body as JSON. */
typealias Success = (JSONObject) -> Unit

/** What a backend call hands over on failure: the message, the status code (-1 without one) and the error body if any. */
typealias Failure = (String, Int, JSONObject?) -> Unit
