package io.ralbetia.padamvx.wallet.credits.buy

import io.ralbetia.models.frontend.payment.CreditsPack

/**
 *
 * To notify of user credits selection, [CreditsShopActivity] implements [CreditsShopDelegate] to notify of credits selection from [CreditsShopAdapter]
 *
 * @see CreditsShopActivity.onCreditsPackSelected
 * @see CreditsShopAdapter
 *
 */
interface CreditsShopDelegate {


    /**
     * This method notify when a credits pack is selected
     *
     * @param creditsPackSelected the selected credits pack
     */
    fun onCreditsPackSelected(creditsPackSelected: CreditsPack)
}
