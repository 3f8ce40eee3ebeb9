/*
 * The callback carries no data, so listeners reread the favorites they show.
 */
package io.ralbetia.interfaces

interface FavoriteStateListenerDelegate {
    fun onFavoriteChanged()
}
