package io.ralbetia.interfaces

import io.ralbetia.models.frontend.server.PServer

/**
 * Supplies the default server and the one in use; assigning server switches it.
 */
interface ServerDelegate {
    /**
     * @return Default Server
     */
    val defaultServer: PServer

    /**
     * Get the currently used server
     * @return server
     */

    /**
     * set the server that should be used
     * @param value : server
     */
    var server: PServer
}
