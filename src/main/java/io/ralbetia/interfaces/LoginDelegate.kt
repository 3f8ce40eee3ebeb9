/*
 * A single logout callback, with a flag for the implementer to act on.
 */
package io.ralbetia.interfaces

interface LoginDelegate {
    fun logOut(deleteToken: Boolean)
}
