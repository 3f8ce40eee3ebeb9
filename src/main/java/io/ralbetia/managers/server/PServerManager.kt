/*
 * Owns one PServer seeded from the configured server URL.
 */
package io.ralbetia.managers.server

import io.ralbetia.core.interfaces.RalbetiaGeneralParameters

class PServerManager(parameters: RalbetiaGeneralParameters) {
    val server = PServer(parameters.serverUrl)

    fun switch(
        serverDomain: String
    ) {
        // Changes the shared instance in place, so every holder of server sees the new domain.
        server.domain = serverDomain
    }
}
