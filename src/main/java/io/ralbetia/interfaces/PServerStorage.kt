package io.ralbetia.interfaces

import io.ralbetia.models.frontend.server.PServer

/**
 * Local persistence of known servers and of the one currently selected.
 */
interface PServerStorage {
    /**
     * Get servers in local storage
     * @return servers : ArrayList<PServer>
     */
    val servers: ArrayList<PServer>

    /**
     * Store a server in local storage
     * @param server : a server
     */
    fun store(server: PServer)

    /**
     * Load a server in local storage
     * @return server : if exists, the server
     */
    fun loadCurrentServer(): PServer?

    /**
     * Store current server in local storage
     * @param server : a server to store
     */
    fun storeCurrentServer(server: PServer)

    /**
     * Remove current server in local storage
     */
    fun removeCurrentServer()

    /**
     * Remove a server in local storage
     * @param server : a server to remove
     */
    fun remove(server: PServer)
}
