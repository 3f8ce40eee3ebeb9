/*
 * Implementers decide how each written token or user is stored.
 */
package io.ralbetia.interfaces

import io.ralbetia.models.frontend.PUser

/**
 * Keeps the signed-in user and its token; null when nobody is signed in.
 */
interface PUserDelegate {
    var token: String?
    var user: PUser?
}
