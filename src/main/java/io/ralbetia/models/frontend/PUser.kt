/*
 * Fields every kind of user exposes, all writable; only the token may be null.
 */
package io.ralbetia.models.frontend

/**
 * The signed-in user, customer or driver.
 */
interface PUser {
    var id: Int
    var firstName: String
    var lastName: String
    var email: String
    var phoneNumber: String
    var token: String?
}
