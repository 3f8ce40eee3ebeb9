/*
 * Relays territory changes to subscribers that are held only through weak references, so the group
 * does not keep them alive. Subscribers can be added and removed at any time. A reference cleared
 * by garbage collection is skipped when a change is relayed.
 */
package io.ralbetia.models.frontend

import io.ralbetia.interfaces.TerritoryListenerDelegate
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import java.lang.ref.WeakReference

class TerritoryListenerGroup : TerritoryListenerDelegate {

    /* Private vars */

    private val subscribers : ArrayList<WeakReference<TerritoryListenerDelegate>> = ArrayList()



    /* Public methods */

    fun addSubscriber(subscriber: TerritoryListenerDelegate) {
        // Adding the same subscriber twice means it is notified twice.
        subscribers.add(WeakReference(subscriber))
    }

    fun removeSubscriber(subscriber: TerritoryListenerDelegate) {
        // WeakReference has identity equality, so match on the referenced subscriber
        subscribers.removeAll { it.get() === subscriber }
    }



    /* TerritoryListenerDelegate methods */

    override fun onTerritoryChange(territoryName: String, currentTerritoryParameters: PTerritoryParameters) {
        for (delegate in subscribers) {
            delegate.get()?.onTerritoryChange(territoryName, currentTerritoryParameters)
        }
    }
}
