/*
 * Callbacks for requests to switch to a server or to delete a custom server.
 */
package io.ralbetia.padamvx.server_settings

import io.ralbetia.models.frontend.server.PCustomServer
import io.ralbetia.models.frontend.server.PServer

interface ServerActionsDelegate {

    fun onClickSwitchOnServer(serverToSet: PServer)
    fun onClickDeleteServer(serverToDelete: PCustomServer)
}
