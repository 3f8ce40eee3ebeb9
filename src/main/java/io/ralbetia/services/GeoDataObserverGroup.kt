/*
 * Fans each GeoDataObserver callback out to many observers, holding each through a WeakReference
 * so registration alone does not keep an observer alive. Dispatch calls get() on each reference
 * and skips any that have been cleared.
 */
package io.ralbetia.services

import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PZone
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import java.lang.ref.WeakReference

class GeoDataObserverGroup : GeoDataObserver
{
    // Duplicates are allowed: an observer added twice gets every callback twice, and
    // removeObserver drops all of its copies at once.
    var observers = arrayListOf<WeakReference<GeoDataObserver>>()

    fun addObserver(observer: GeoDataObserver) {
        observers.add(WeakReference(observer))
    }

    fun removeObserver(observer: GeoDataObserver) {
        // WeakReference has no value equality, so match on the referenced observer
        observers.removeAll { it.get() === observer }
    }

    override fun nodesDidChanged(nodes: ArrayList<PNode>) {
        observers.forEach { it.get()?.nodesDidChanged(nodes) }
    }

    override fun zonesDidChanged(zones: ArrayList<PZone>) {
        observers.forEach { it.get()?.zonesDidChanged(zones) }
    }

    override fun didFailFetchingNodes(error: String, code: Int, territory: PTerritoryParameters) {
        observers.forEach { it.get()?.didFailFetchingNodes(error, code, territory) }
    }

    override fun didFailFetchingZones(error: String, code: Int, territory: PTerritoryParameters) {
        observers.forEach { it.get()?.didFailFetchingZones(error, code, territory) }
    }
}
