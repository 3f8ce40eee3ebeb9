/*
 * Callbacks for removing a discount profile by id or tapping the reduction link.
 */
package io.ralbetia.padamvx.payment.payride.invoice.views

interface InvoiceViewDelegate {
    fun onRemoveDiscountProfiles(discountProfileId: Int)
    fun onClickReduction()
}
