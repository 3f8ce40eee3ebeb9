/*
 * Completes a multinode ride search after the fixed-lines lookup by appending the fixed-line
 * propositions to the on-demand ones gathered earlier, then reporting everything through success.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PFixedLineProposition
import io.ralbetia.models.backend.PRequestInfo
import io.ralbetia.models.backend.interfaces.PRideProposition

internal class MultinodeFixedLinesSuccess(val propositions: ArrayList<PRideProposition>, val success: (PRequestInfo,
                                                                                                      PRideProposition, List<PRideProposition>, String) -> Unit,
                                          val bookingInfo: PRequestInfo, val standardNodes: PDRTProposition,
                                          val message: String): (List<PFixedLineProposition>) -> Unit {
    override fun invoke(fixedLinePropositions: List<PFixedLineProposition>) {
        // This mutates the list passed in by MultinodeRidesSuccess, so on-demand propositions come
        // first and fixed lines follow.
        propositions.addAll(fixedLinePropositions)
        success(bookingInfo, standardNodes, propositions, message)
    }
}
