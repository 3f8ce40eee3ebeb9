/*
 * Callback for the buy-credits button; its default does nothing, so overriding is optional.
 */
package io.ralbetia.padamvx.wallet.credits

interface CreditsWalletDelegate {

    fun onBuyCreditsClicked(fieldTag: String) = Unit
}
