package io.ralbetia.models.frontend.payment

class StripePaymentParams(var paymentId: String) : PaymentParams {

    override var method = PaymentParams.Method.STRIPE

    // Built fresh on each read; an assigned value is stored but not used here.
    override var params: Map<String, Any>
        get() {
            val params = hashMapOf<String, Any>()

            params["method"] = method.value
            val data = hashMapOf<String, Any>()
            // Rebuilt per read, so a changed paymentId shows up in the next payload.
            data["payment_intent_id"] = paymentId

            params["data"] = data.toJson()

            return params
        }
        set(value) {
            this.paramsValue = value
        }
    private var paramsValue: Map<String, Any> = hashMapOf()


}
