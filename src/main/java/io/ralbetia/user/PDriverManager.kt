/*
 * Implements PUserManager for drivers. The user property starts as a new PDriver typed as PUser
 * and, being a var, can be reassigned later.
 */
package io.ralbetia.user

import io.ralbetia.models.backend.PDriver
import io.ralbetia.models.frontend.PUser

class PDriverManager : PUserManager {
    override var user: PUser = PDriver()

    override fun logIn(email: String, password: String) {
    }

    override fun refreshProfile(
        success: () -> Unit,
        failure: (String) -> Unit
    ) {
        // TODO implement method
    }

    override fun logOut() {
        // TODO implement method
    }

    override fun signUp() {
        // TODO implement method
    }
}
