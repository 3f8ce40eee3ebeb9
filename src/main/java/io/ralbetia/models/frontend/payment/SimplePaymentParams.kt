/*
 * Builds parameters for payment methods that need no extra data, so params holds only the method's
 * value.
 */
package io.ralbetia.models.frontend.payment

class SimplePaymentParams (override var method: PaymentParams.Method): PaymentParams {

    companion object {
        /**
         * These are single shared instances, and their var references can be replaced by any
         * caller.
         */
        var credit = SimplePaymentParams(PaymentParams.Method.CREDIT)
        var onboard = SimplePaymentParams(PaymentParams.Method.ONBOARD)
        var free = SimplePaymentParams(PaymentParams.Method.FREE)
    }

    /**
     * This is computed once at construction, so assigning a new method afterward leaves params
     * unchanged.
     */
    override var params: Map<String, Any>  = formatData()

    private fun formatData(): MutableMap<String, Any>  {
        return hashMapOf(
            "method" to method.value,
        )
    }
}
