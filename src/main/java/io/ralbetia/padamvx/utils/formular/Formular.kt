/*
 * Describes a form as a titled list of FormularItems that can check its own validity and take
 * per-field errors as a JSON object. The companion constants name the JSON keys those errors use.
 * The extensions read one field's first message and clear every item's errorText, so old messages
 * vanish before new errors are applied.
 */
package io.ralbetia.padamvx.utils.formular

import java.util.ArrayList

import org.json.JSONObject

interface Formular {

    var title: String

    var items: ArrayList<FormularItem>

    fun isValid(): Boolean

    fun setErrors(errors: JSONObject?)

    companion object {
        const val FORM_ERROR_KEY_FIRST_NAME = "first_name"

        const val FORM_ERROR_KEY_LAST_NAME = "last_name"

        const val FORM_ERROR_KEY_PASSPORT_ID = "passport_id"

        const val FORM_ERROR_KEY_EMAIL = "email"

        const val FORM_ERROR_KEY_PASSWORD = "password"

        const val FORM_ERROR_KEY_CONFIRMED_PASSWORD = "confirmation_password"

        const val FORM_ERROR_KEY_PHONE_NUMBER = "phone_number"

        const val FORM_ERROR_KEY_NEW_PASSWORD_CONFIRMATION = "new_password_confirmation"
    }
}

/**
 * Returns the first string in the key's JSON array, or null when the key is absent. org.json
 * throws if the value is not an array or the array is empty.
 */
fun Formular.getError(json: JSONObject, key: String) = if (json.has(key)) json.getJSONArray(key).getString(0) else null

fun Formular.clearAllFormErrorContent() {
    items.forEach { it.errorText = null }
}
