/*
 * Callback through which a card row reports the card the user picked.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes.creditcard.views

import io.ralbetia.models.backend.PCreditCard

interface CreditCardDelegate {
    fun onCreditCardSelected(card: PCreditCard)
}
