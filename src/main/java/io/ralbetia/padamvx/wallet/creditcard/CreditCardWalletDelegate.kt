/*
 * Credit card wallet click callbacks; each method defaults to a no-op, so implementers override
 * only what they handle.
 */
package io.ralbetia.padamvx.wallet.creditcard

import io.ralbetia.models.backend.PCreditCard

interface CreditCardWalletDelegate {
    fun onAddCreditCardClicked() {}
    fun onManageCreditCardClicked() {}
    fun onDeleteCreditCardClicked(card: PCreditCard) {}
    fun onCreditCardSetToDefault(card: PCreditCard) {}
}
