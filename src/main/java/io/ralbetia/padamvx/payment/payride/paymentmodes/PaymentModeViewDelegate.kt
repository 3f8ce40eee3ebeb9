/*
 * Receives the payment mode that a list row reports when tapped.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes

interface PaymentModeViewDelegate {
    fun onSelectedPaymentMode(mode: PaymentMode)
}
