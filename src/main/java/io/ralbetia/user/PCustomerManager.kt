/*
 * Implements PUserManager for customers. The user property starts as a new PCustomer but is typed
 * as PUser, so callers see only the shared user type.
 */
package io.ralbetia.user

import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.frontend.PUser

/**
 * Customer management
 */
class PCustomerManager : PUserManager {
    override var user: PUser = PCustomer()

    override fun logIn(email: String, password: String) {
        TODO("not implemented")
    }

    override fun refreshProfile(
        success: () -> Unit,
        failure: (String) -> Unit
    ) {
    }

    override fun logOut() {
        TODO("not implemented")
    }

    override fun signUp() {
        TODO("not implemented")
    }
}
