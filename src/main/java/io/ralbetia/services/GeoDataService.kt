/*
 * Keeps the node and zone lists for the active territory and tells registered observers when they
 * change. On construction it subscribes to territory changes and fetches both lists at once for
 * the current territory; each later change fetches both again. A fetch replaces the cached list
 * and notifies observers only when the list of ids (nodes) or names (zones) differs. The caller's
 * success or failure callback runs either way.
 */
package io.ralbetia.services

import io.ralbetia.api.PAPIManager
import io.ralbetia.interfaces.TerritoryListenerDelegate
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PZone
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import io.ralbetia.utils.removeNonSpacingMarks
import java.lang.ref.WeakReference

class GeoDataService(api: PAPIManager) : TerritoryListenerDelegate {
    private var observers = GeoDataObserverGroup()
    var nodes: ArrayList<PNode> = arrayListOf()
    var zones: ArrayList<PZone> = arrayListOf()
    /**
     * The API is held weakly: once it is collected, fetches do nothing and neither callback runs.
     */
    private val apiDelegate = WeakReference(api)

    init {
        ParametersManager.addTerritorySubscriber(this)
        ParametersManager.currentTerritoryParams.let {
            onTerritoryChange(it.territoryKey, it)
        }
    }

    fun addObserver(observer : GeoDataObserver) {
        observers.addObserver(observer)
    }

    fun removeObserver(observer : GeoDataObserver) {
        observers.removeObserver(observer)
    }

    fun fetchNodes(territory: PTerritoryParameters,
                   success: (() -> Unit)? = null,
                   failure: ((String, Int) -> Unit)? = null) {
        // An empty territory key skips the request entirely, so neither success nor failure is
        // invoked.
        if (territory.territoryKey.isNotEmpty()) {
            // The id lists are compared in order, so the same nodes in a new order, e.g. ids [1,2]
            // then [2,1], count as a change and notify observers.
            apiDelegate.get()?.searchNodes(limit = 10000, success = {
                if (it.map { e -> e.id } != nodes.map { e -> e.id }) {
                    nodes = it
                    observers.nodesDidChanged(nodes)
                }
                success?.invoke()
            }, failure = { error, code ->
                observers.didFailFetchingNodes(error, code, territory)
                failure?.invoke(error, code)
            })
        }
    }

    fun fetchZones(territory: PTerritoryParameters,
                   success: (() -> Unit)? = null,
                   failure: ((String, Int) -> Unit)? = null) {
        // Zones also need the zoneInMapIsEnable feature flag; without it this returns without
        // calling back.
        if (territory.territoryKey.isNotEmpty() && ParametersManager.serverParameters.appFeatures.zoneInMapIsEnable) {
            apiDelegate.get()?.getZones(success = {
                if (it.map { e -> e.name } != zones.map { e -> e.name }) {
                    zones = it
                    observers.zonesDidChanged(zones)
                }
                success?.invoke()
            }, failure = { error, code ->
                observers.didFailFetchingZones(error, code, territory)
                failure?.invoke(error, code)
            })
        }
    }

    /**
     * Both the node name and the input go through removeNonSpacingMarks before a case-insensitive
     * substring test; an empty input matches every node.
     */
    fun getFilteredNodes(input: String): ArrayList<PNode> =
            ArrayList(nodes.filter { removeNonSpacingMarks(it.name).contains(removeNonSpacingMarks(input), true) })

    /**
     * territoryName is unused; the parameters object alone drives both fetches.
     */
    override fun onTerritoryChange(territoryName: String, currentTerritoryParameters: PTerritoryParameters) {
        fetchNodes(currentTerritoryParameters)
        fetchZones(currentTerritoryParameters)
    }
}
