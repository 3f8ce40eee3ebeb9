/*
 * Reads the validated phone number and its message from the response and hands both to the success
 * callback.
 */
package io.ralbetia.api

import org.json.JSONObject

/**
 * Called when the validation succeeded
 */
internal class ValidatePhoneNumberSuccess(
    private val success: (phoneNumber: String, message: String) -> Unit
): (JSONObject) -> Unit {
    /**
     * Both keys are required, since getString throws if either is absent.
     */
    override operator fun invoke(jsonResponse: JSONObject) =
        success(
            jsonResponse.getString("phone_number"),
            jsonResponse.getString("message")
        )
}
