/*
 * Passes each wallet amount change to every subscriber given at construction, in that order. The
 * set of subscribers is fixed for the group's lifetime.
 */
package io.ralbetia.models.frontend

import io.ralbetia.interfaces.CreditWalletListenerDelegate

class CreditWalletListenerGroup(vararg subscribers : CreditWalletListenerDelegate) : CreditWalletListenerDelegate {

    /* Private vars */

    private val subscribers = subscribers


    /* CreditWalletListenerDelegate methods */

    override fun onCreditWalletChange(newAmount: Double) {
        for (delegate in subscribers) {
            delegate.onCreditWalletChange(newAmount)
        }
    }
}
