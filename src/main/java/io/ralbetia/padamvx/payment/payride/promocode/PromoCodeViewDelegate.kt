/*
 * Callbacks a promo-code view fires when it is tapped, when a code must be checked for a booking,
 * and when a code is deleted.
 */
package io.ralbetia.padamvx.payment.payride.promocode

import io.ralbetia.models.backend.PDRTProposition

interface PromoCodeViewDelegate {
    //<editor-fold desc="PromoCode">
    fun onPromoCodeClicked()

    fun checkPromoCode(bookingId: Int, propositions: List<PDRTProposition>, promoCode: String)

    fun deletePromoCode(totalPrice: Float)
    //</editor-fold>
}
