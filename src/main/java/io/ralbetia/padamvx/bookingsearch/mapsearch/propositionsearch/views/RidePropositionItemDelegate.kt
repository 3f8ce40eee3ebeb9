/*
 * Row-level callbacks from proposition holders: DRT validation, See more for fixed lines, and
 * selection, which passes the holder itself rather than the proposition.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PFixedLineProposition

interface RidePropositionItemDelegate {

    fun propositionItemValidated(proposition: PDRTProposition)
    fun propositionItemSelected(selectedItem: RidePropositionVH)
    fun propositionItemSeeMore(proposition: PFixedLineProposition)
}
