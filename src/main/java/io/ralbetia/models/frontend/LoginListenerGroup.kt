package io.ralbetia.models.frontend

import io.ralbetia.interfaces.LoginListenerDelegate

/**
 * Relays login, first login and logout to every subscriber fixed at construction, in the order
 * passed. With no subscribers, the calls do nothing.
 */
class LoginListenerGroup(vararg subscribers: LoginListenerDelegate) : LoginListenerDelegate {

    /* Private vars */

    private val subscribers = subscribers



    /* LoginListenerDelegate methods */

    override fun onUserLoggedIn(user: PUser) {
        for (delegate in subscribers) {
            delegate.onUserLoggedIn(user)
        }
    }

    override fun onUserFirstLogIn(optInMarket: Boolean) {
        for (delegate in subscribers) {
            delegate.onUserFirstLogIn(optInMarket)
        }
    }

    override fun onUserLoggedOut() {
        for (delegate in subscribers) {
            delegate.onUserLoggedOut()
        }
    }
}
