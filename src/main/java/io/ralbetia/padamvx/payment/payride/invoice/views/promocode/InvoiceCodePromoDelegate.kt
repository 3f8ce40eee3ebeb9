/*
 * Callback through which a promo code row reports removal clicks.
 */
package io.ralbetia.padamvx.payment.payride.invoice.views.promocode

interface InvoiceCodePromoDelegate {
    fun onRemoveCodePromoClicked(promoValue: Float)
}
