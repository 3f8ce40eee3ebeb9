/*
 * Wraps the server's Stripe payment endpoints so that callers get parsed results through
 * callbacks. Each method sends one request through parameters.builder.ralbetiaCall, builds its
 * path from apiSubDomain and passes the failure callback through unchanged. The intent methods
 * pass back the response's client_secret string, and the payment-method reads turn JSON into
 * PCreditCard objects. Confirm, delete and set-default report success with null.
 */
package io.ralbetia.api.paymentProvidersAPI

import io.ralbetia.api.Failure
import io.ralbetia.api.PRestBuilder
import io.ralbetia.api.ralbetiaAPICallBuilder.RalbetiaAPICallBuilder
import io.ralbetia.core.interfaces.RalbetiaGeneralParameters
import io.ralbetia.models.backend.PCreditCard
import org.json.JSONArray
import org.json.JSONObject

class StripeAPI(
    private var parameters: RalbetiaGeneralParameters,
) {
    /**
     * Endpoint names are appended directly, so the trailing slash is needed:
     * "create-payment-intent" becomes "payment/stripe/create-payment-intent".
     */
    private val apiSubDomain = "payment/stripe/"
    private val TAG = StripeAPI::class.java.simpleName

    /**
     * The success callback gets the client_secret string. The response must be a JSON object
     * holding that key, or org.json throws while parsing.
     */
    fun createPaymentIntent(
        amount: Int,
        isToSave: Boolean? = null,
        paymentMethodId: Int? = null,
        success: (String) -> Unit,
        failure: Failure,
    ) {
        parameters.builder.ralbetiaCall(
            parameters = parameters,
            httpVerb = PRestBuilder.HTTPVerb.POST,
            endPoint = "${apiSubDomain}create-payment-intent",
            parametersBody = hashMapOf<String, Any>().apply {
                // Amount is always sent, while the optional keys are added only when they are
                // non-null. With amount 500 and no other arguments, the body is just {"amount":
                // 500}.
                put("amount", amount)
                isToSave?.let {
                    // The Boolean is sent as is under setup_future_usage.
                    put("setup_future_usage", it)
                }
                paymentMethodId?.let {
                    put("payment_method_id", it)
                }
            },
            success = {
                success.invoke(JSONObject(it).getString("client_secret"))
            },
            failure = failure,
        )
    }

    /**
     * No body is sent. The server alone decides the setup intent, and the caller gets its
     * client_secret.
     */
    fun createSetupIntent(
        success: (String) -> Unit,
        failure: Failure,
    ) {
        parameters.builder.ralbetiaCall(
            parameters = parameters,
            httpVerb = PRestBuilder.HTTPVerb.POST,
            endPoint = "${apiSubDomain}create-setup-intent",
            success = {
                success.invoke(JSONObject(it).getString("client_secret"))
            },
            failure = failure,
        )
    }

    fun confirmSetupIntent(
        setupIntentId: String,
        success: (String?) -> Unit,
        failure: Failure,
    ) {
        parameters.builder.ralbetiaCall(
            parameters = parameters,
            httpVerb = PRestBuilder.HTTPVerb.POST,
            endPoint = "${apiSubDomain}confirm-setup-intent",
            parametersBody = hashMapOf<String, Any>().apply {
                // The intent id goes in the request body, not in the path.
                put("setup_intent_id", setupIntentId)
            },
            // The response body is not passed on
            success = {
                success.invoke(null)
            },
            failure = failure,
        )
    }

    fun getPaymentMethods(
        success: (List<PCreditCard>) -> Unit,
        failure: Failure,
    ) {
        // The response must be a JSON array. Each element becomes one PCreditCard in the server's
        // order, and an empty array yields an empty list.
        parameters.builder.ralbetiaCall(
            parameters = parameters,
            httpVerb = PRestBuilder.HTTPVerb.GET,
            endPoint = "${apiSubDomain}user/payment-methods",
            success = {
                val data = JSONArray(it)
                val list = mutableListOf<PCreditCard>()
                for (i in 0 until data.length()) {
                    val card = data.getJSONObject(i)
                    list.add(PCreditCard(card))
                }
                success.invoke(list)
            },
            failure = failure,
        )
    }

    fun paymentMethod(
        id: Int,
        success: (PCreditCard) -> Unit,
        failure: Failure,
    ) {
        // The id is placed in the path, so id 42 requests "payment/stripe/user/payment-method/42".
        // The response must be a single JSON object.
        parameters.builder.ralbetiaCall(
            parameters = parameters,
            httpVerb = PRestBuilder.HTTPVerb.GET,
            endPoint = "${apiSubDomain}user/payment-method/$id",
            success = {
                val data = JSONObject(it)
                success.invoke(PCreditCard(data))
            },
            failure = failure,
        )
    }

    fun deletePaymentMethod(
        id: Int,
        success: (String?) -> Unit,
        failure: Failure,
    ) {
        // This uses the same path as paymentMethod but the DELETE verb.
        parameters.builder.ralbetiaCall(
            parameters = parameters,
            httpVerb = PRestBuilder.HTTPVerb.DELETE,
            endPoint = "${apiSubDomain}user/payment-method/$id",
            // The response body is not passed on
            success = {
                success.invoke(null)
            },
            failure = failure,
        )
    }

    fun setDefaultMethod(
        id: Int,
        success: (String?) -> Unit,
        failure: Failure,
    ) {
        parameters.builder.ralbetiaCall(
            parameters = parameters,
            httpVerb = PRestBuilder.HTTPVerb.POST,
            endPoint = "${apiSubDomain}user/set-default-payment-method",
            parametersBody = hashMapOf<String, Any>().apply {
                // Unlike delete and get, this sends the id in the body under payment_method_id
                // rather than in the path.
                put("payment_method_id", id)
            },
            // The response body is not passed on
            success = {
                success.invoke(null)
            },
            failure = failure,
        )
    }
}
