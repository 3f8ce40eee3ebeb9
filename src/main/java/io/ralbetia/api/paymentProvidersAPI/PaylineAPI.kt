/*
 * Wraps four card-management calls (listing saved cards, adding, deleting and setting the default
 * card) around parameters.builder.ralbetiaCall. Each method builds its request, parses the JSON
 * response string into the value its success callback expects, and passes failures through with
 * the same message and status code. The methods share no state except the injected parameters, so
 * they can be called in any order.
 */
package io.ralbetia.api.paymentProvidersAPI

import io.ralbetia.api.PRestBuilder
import io.ralbetia.core.interfaces.RalbetiaGeneralParameters
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.utils.removeSpace
import org.json.JSONArray
import org.json.JSONObject

class PaylineAPI(private var parameters: RalbetiaGeneralParameters) {
    private val apiSubDomain = "payment/payline/"

    fun getPaymentMethods(success: (List<PCreditCard>) -> Unit, failure: (message: String, statusCode: Int) -> Unit){
        // Only this call puts apiSubDomain in front of its path; the other methods send their bare
        // endpoint names.
        parameters.builder.ralbetiaCall(parameters, PRestBuilder.HTTPVerb.GET, "${apiSubDomain}user/payment-methods", null,null, { response->
            var paymentList = ArrayList<PCreditCard>()
            // The response must be a JSON array, or JSONArray throws JSONException. Each element
            // object becomes one PCreditCard in array order, and an empty array yields an empty
            // list.
            val array = JSONArray(response)
            (0 until array.length()).forEach {
                val jsonData = array.getJSONObject(it)
                paymentList.add(PCreditCard(jsonData))
            }
            success(paymentList)
        },{message,code->
            failure(message,code)
        })
    }

    fun addCreditCard(cardNumber: String,
                      expirationDate: String,
                      securityCode: String,
                      cardName: String?,
                      success: (message: String) -> Unit,
                      failure: (String, Int) -> Unit ){

        val params = HashMap<String,Any>()
        params["card_number"] = cardNumber.removeSpace()
        // Slashes are stripped, so "12/25" is sent as "1225".
        params["expiration_date"] = expirationDate.replace("/","")
        params["security_code"] = securityCode
        // When cardName is null, the "name" key is left out entirely rather than sent as null.
        if(cardName != null)
            params["name"] = cardName

        parameters.builder.ralbetiaCall(parameters,PRestBuilder.HTTPVerb.POST,"add-credit-card",null,params,{ response ->
            val message = JSONObject(response).getString("message")
            success(message)
        },{ message, code ->
            failure(message,code)
        })
    }

    fun deletePaymentMethod(id: Int,
                            success: (String) -> Unit,
                            failure: (String, Int) -> Unit){
        val params = HashMap<String,Any>()
        // The id goes into the body as a number under credit_card_id, which is the same key
        // setDefaultMethod uses.
        params["credit_card_id"] = id


        parameters.builder.ralbetiaCall(parameters,PRestBuilder.HTTPVerb.POST,"delete-credit-card",null,params,{ response ->
            val message = JSONObject(response).getString("message")
            success(message)
        },{ message, code ->
            failure(message,code)
        })
    }

    fun setDefaultMethod(id: Int,
                         success: (String) -> Unit,
                         failure: (String, Int) -> Unit){
        val params = HashMap<String,Any>()
        params["credit_card_id"] = id


        // Builds the same request body as deletePaymentMethod and differs only in the endpoint.
        parameters.builder.ralbetiaCall(parameters,PRestBuilder.HTTPVerb.POST,"set-default-credit-card",null,params,{ response ->
            val message = JSONObject(response).getString("message")
            success(message)
        },{ message, code ->
            failure(message,code)
        })
    }
}
