/*
 * Tracks which server the app talks to. The current server lives on the ServerDelegate, while a
 * non-default choice is persisted through an optional PServerStorage. set either stores the server
 * or clears the stored one, depending on whether its name matches the default. It then updates the
 * delegate and logs out through the login service. Until storage is assigned, storage calls are
 * skipped and server lists are empty.
 */
package io.ralbetia.services

import io.ralbetia.interfaces.PServerStorage
import io.ralbetia.interfaces.ServerDelegate
import io.ralbetia.models.frontend.server.PServer
import java.lang.ref.WeakReference

class PServerService(serverDelegate: ServerDelegate, loginDelegate: PLoginService) {

    var storage: PServerStorage? = null
    private val serverDelegate = WeakReference(serverDelegate)
    private val loginDelegate = WeakReference(loginDelegate)

    /**
     * The getter throws if the delegate has been collected, while the setter then silently does
     * nothing.
     */
    var currentServer: PServer
        get() = serverDelegate.get()!!.server
        set(value) {
            serverDelegate.get()?.server = value
        }

    fun getStoredServer() = storage?.loadCurrentServer()

    fun set(server: PServer) {
        if (!isDefault(server))
            storage?.storeCurrentServer(server)
        else
            storage?.removeCurrentServer()
        currentServer = server
        // Switching servers always ends the session, with false passed to logOut.
        loginDelegate.get()?.logOut(false)
    }

    fun loadStoredServer() {
        storage?.loadCurrentServer()?.let {
            currentServer = it
        }
    }

    fun isThereAStoredServer() = (storage?.loadCurrentServer() != null)

    fun setDefaultClient() {
        serverDelegate.get()?.let { set(it.defaultServer) }
    }

    /**
     * Returns false when the delegate is gone.
     */
    fun currentServerIsDefaultClient(): Boolean { return isDefault(serverDelegate.get()?.server ?: return false) }

    /**
     * Matches by name only.
     */
    fun isExisting(server: PServer) = (storage?.servers?.count { it.name == server.name } ?: 0) > 0

    fun getServer(name: String): PServer? {
        servers.forEach {
            if (it.name == name)
                return it
        }
        return null
    }

    fun isDefault(server: PServer) = server.name == serverDelegate.get()?.defaultServer?.name

    val servers: ArrayList<PServer>
        get() = storage?.servers ?: ArrayList()

    val serverNames: List<String>
        get() = storage?.servers?.map { it.name } ?: listOf()
}
