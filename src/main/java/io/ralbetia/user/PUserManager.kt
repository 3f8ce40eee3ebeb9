/*
 * Sets out the account actions for one kind of user. The user property holds the current profile,
 * and refreshProfile ends in either success or a failure message.
 */
package io.ralbetia.user

import io.ralbetia.models.frontend.PUser

/**
 * Account actions of one kind of user (customer or driver).
 */
interface PUserManager {
    var user: PUser

    fun logIn(email: String, password: String)

    fun refreshProfile(success: () -> Unit, failure: (String) -> Unit)

    fun logOut()

    fun signUp()
}
