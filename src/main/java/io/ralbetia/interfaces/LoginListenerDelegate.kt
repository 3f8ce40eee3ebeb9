/*
 * Login callbacks; onUserFirstLogIn defaults to a no-op, the other two must be implemented.
 */
package io.ralbetia.interfaces

import io.ralbetia.models.frontend.PUser

interface LoginListenerDelegate {
    fun onUserLoggedIn(user: PUser)
    fun onUserFirstLogIn(optInMarket: Boolean) = Unit
    fun onUserLoggedOut()
}
