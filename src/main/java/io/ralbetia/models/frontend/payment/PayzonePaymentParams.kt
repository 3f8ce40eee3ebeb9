package io.ralbetia.models.frontend.payment

/**
 * Token changes take effect on the next read, because params is rebuilt each time.
 */
class PayzonePaymentParams(var customerToken: String) : PaymentParams {

    override var method = PaymentParams.Method.PAYZONE

    // Built fresh on each read; an assigned value is stored but not used here.
    override var params: Map<String, Any>
        get() = hashMapOf<String, Any>().apply {
            put("method", method.value)
            // The nested map is converted to a JSONObject here, so callers receive JSON under
            // "data".
            put("data", hashMapOf<String, Any>().apply {
                put("customerToken", customerToken)
            }.toJson())
        }
        set(value) {
            paramsValue = value
        }
    private var paramsValue: Map<String, Any> = hashMapOf()
}
