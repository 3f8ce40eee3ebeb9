/*
 * The message and code keep "" and -1 when the detail object lacks them or holds values that
 * cannot be read.
 */
package io.ralbetia.models.backend

import org.json.JSONObject

/**
 * The "detail" object of a backend error: its message and code.
 */
class PRestError() {
    var message: String = ""
    var code: Int = -1

    constructor(detail: JSONObject) : this() {
        message = detail.optString("message", message)
        code = detail.optInt("code", code)
    }
}
