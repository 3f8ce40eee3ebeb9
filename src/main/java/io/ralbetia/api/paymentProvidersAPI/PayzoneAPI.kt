/*
 * Starts a payment by posting the amount to the "initialize" endpoint. It reads the returned "url"
 * and "customerToken" fields and hands both to the success callback, while failures are passed
 * through unchanged.
 */
package io.ralbetia.api.paymentProvidersAPI

import io.ralbetia.api.PRestBuilder
import io.ralbetia.core.interfaces.RalbetiaGeneralParameters
import org.json.JSONObject

class PayzoneAPI(private var parameters: RalbetiaGeneralParameters) {
    private val apiSubDomain = "payment/PAYZONE/"
    private val TAG = PayzoneAPI::class.java.simpleName

    fun initializePayment(amount : Float,
                          success: (url: String, token: String) -> Unit,
                          failure: (message: String, statusCode: Int) -> Unit){
        val params = HashMap<String,Any>()
        params["amount"] = amount

        parameters.builder.ralbetiaCall(parameters, PRestBuilder.HTTPVerb.POST, "initialize",null ,params,{response->
            val json = JSONObject(response)
            // getString throws JSONException if either field is missing, and in that case success
            // is not called.
            val token = json.getString("customerToken")
            val url = json.getString("url")
            // The values are passed as url first and token second to match the callback signature,
            // even though they are read in the opposite order.
            success(url,token)
        },{message,code->
            failure(message,code)
        })
    }
}
