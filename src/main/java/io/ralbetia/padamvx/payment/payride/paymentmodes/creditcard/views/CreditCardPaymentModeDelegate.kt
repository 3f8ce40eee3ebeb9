/*
 * Tells the host about card picks, and about new-card and save-card actions with the control's
 * tag.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes.creditcard.views

import io.ralbetia.models.backend.PCreditCard

interface CreditCardPaymentModeDelegate {
    fun onCreditCardSelected(card: PCreditCard)
    fun onUseAnotherCardSelected(fieldTag: String)
    fun onRegisterCardSelected(fieldTag: String)
}
