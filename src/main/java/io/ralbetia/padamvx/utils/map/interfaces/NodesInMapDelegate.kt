/*
 * Receives the PNode behind a clicked cluster item marker.
 */
package io.ralbetia.padamvx.utils.map.interfaces

import io.ralbetia.models.backend.PNode

interface NodesInMapDelegate {
    fun onClickNodeMarker(node: PNode)
}
