/*
 * Receives the edited reduction list when the selection is confirmed.
 */
package io.ralbetia.padamvx.payment.payride.discounts

import io.ralbetia.models.backend.PReductionInfo

interface ReductionSelectionViewDelegate {
    fun onConfirmClick(reductionsInfo: List<PReductionInfo>)
}
