/*
 * Callback contract for geographic data: receivers get new node and zone lists, or a failed fetch
 * with its message, code and the territory it was for.
 */
package io.ralbetia.services

import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PZone
import io.ralbetia.models.backend.parameters.PTerritoryParameters

interface GeoDataObserver {
    fun nodesDidChanged(nodes: ArrayList<PNode>)
    fun zonesDidChanged(zones: ArrayList<PZone>)
    fun didFailFetchingNodes(error: String, code: Int, territory: PTerritoryParameters)
    fun didFailFetchingZones(error: String, code: Int, territory: PTerritoryParameters)

}
