/*
 * Driver-side PUserManager whose user starts as an empty PDriver, held through the PUser type the
 * interface declares.
 */
package io.ralbetia.managers.user

import io.ralbetia.models.backend.PDriver
import io.ralbetia.models.frontend.PUser

class PDriverManager : PUserManager {
    override var user: PUser = PDriver()

    override fun signUp() {
    }

    override fun logIn(email: String, password: String) {

    }

    override fun logOut() {

    }

    override fun refreshProfile(success: () -> Unit, failure: (String) -> Unit) {
    }
}
