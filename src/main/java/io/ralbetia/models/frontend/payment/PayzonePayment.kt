/*
 * Builds Payzone payment parameters from a customer token. The "data" entry is a JSONObject
 * holding that token under "customerToken".
 */
package io.ralbetia.models.frontend.payment

import org.json.JSONException
import org.json.JSONObject

class PayzonePayment @Throws(JSONException::class) constructor(token: String) : PaymentParams {

    private val customerToken: String

    override var method: PaymentParams.Method = PaymentParams.Method.PAYZONE

    override var params: Map<String, Any> = hashMapOf()

    /**
     * customerToken must be set before formatData runs, because formatData reads it. After that,
     * params stays a fixed snapshot, so reassigning method later does not change it.
     */
    init {
        customerToken = token
        params = formatData()
    }

    @Throws(JSONException::class)
    private fun formatData(): HashMap<String, Any> {

        val data = JSONObject()
        data.put("customerToken", customerToken)

        return hashMapOf(
                "method" to method.value,
                "data" to data
        )
    }
}
