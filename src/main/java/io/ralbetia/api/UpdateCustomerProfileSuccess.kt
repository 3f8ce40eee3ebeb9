/*
 * Builds a PCustomer from the response's "user" object and passes it to the success callback;
 * getJSONObject throws if that key is missing.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PCustomer
import org.json.JSONObject

internal class UpdateCustomerProfileSuccess(private val success: ((customer: PCustomer) -> Unit))
    : ((JSONObject) -> Unit) {
    
    override fun invoke(jsonResponse: JSONObject) {
        val customerJson: JSONObject = jsonResponse.getJSONObject("user")
        val customer = PCustomer(customerJson)
        success(customer)
    }
}
