/*
 * Callbacks that a proposition slider sends upward: validation of a DRT proposition, selection of
 * any proposition, and a detail request for a fixed-line one.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PFixedLineProposition
import io.ralbetia.models.backend.interfaces.PRideProposition

interface PropositionsSliderDelegate {
    fun propositionValidated(validatedProposition: PDRTProposition)

    fun propositionSelected(selectedProposition: PRideProposition)

    fun propositionSeeMore(fixedLine: PFixedLineProposition)
}
