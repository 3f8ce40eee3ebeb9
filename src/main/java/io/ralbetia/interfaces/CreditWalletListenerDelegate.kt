/*
 * Single-callback listener that receives a credit wallet's new amount as a Double.
 */
package io.ralbetia.interfaces

interface CreditWalletListenerDelegate {
    fun onCreditWalletChange(newAmount: Double)
}
