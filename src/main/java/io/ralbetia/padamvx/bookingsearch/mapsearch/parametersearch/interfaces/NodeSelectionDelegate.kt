/*
 * Callbacks for a selected node: focus on it, set it as pickup or dropoff, or close the selection.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.parametersearch.interfaces

import io.ralbetia.models.backend.PNode

interface NodeSelectionDelegate {
    fun onClickFocusNodePosition(focusNode: PNode)
    fun onClickSetPickup(pickupNode: PNode)
    fun onClickSetDropoff(dropoffNode: PNode)
    fun onClickCloseSelection()
}
