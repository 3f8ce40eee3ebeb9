/*
 * Relays each favorite change to every subscriber given at construction, in that order. With no
 * subscribers given, the call does nothing.
 */
package io.ralbetia.models.frontend

import io.ralbetia.interfaces.FavoriteStateListenerDelegate

class FavoritesListenerGroup(vararg subscribers : FavoriteStateListenerDelegate) : FavoriteStateListenerDelegate {

    /* Private vars */

    private val subscribers = subscribers



    /* FavoriteStateListenerDelegate methods */

    override fun onFavoriteChanged() {
        for (delegate in subscribers) {
            delegate.onFavoriteChanged()
        }
    }
}
