/*
 * Customer-side PUserManager whose user starts as a fresh PCustomer, exposed only through the
 * PUser type so interface callers need not know the concrete model.
 */
package io.ralbetia.managers.user

import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.frontend.PUser

class PCustomerManager : PUserManager {
    override var user: PUser = PCustomer()
    override fun signUp() {
        TODO("not implemented")
    }

    override fun logIn(email: String, password: String) {
        TODO("not implemented")
    }

    override fun logOut() {
        TODO("not implemented")
    }

    override fun refreshProfile(success: () -> Unit, failure: (String) -> Unit) {
    }
}
