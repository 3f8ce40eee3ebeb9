/*
 * Holds a card's number, expiration, security code and optional holder name, and renders them as a
 * JSONObject with snake_case keys.
 */
package io.ralbetia.models.frontend.payment

import org.json.JSONObject

data class PaymentCard(
        var number: String,
        var expiration: String,
        var securityCode: String,
        var name: String? = null) {

    val json: JSONObject
        get() {
            val json = JSONObject()
            json.put("card_number", number)
            json.put("expiration_date", expiration)
            json.put("security_code", securityCode)

            // A null name leaves the key out entirely rather than sending it as null.
            if (name != null)
                json.put("name", name)

            return json
        }
}
