/*
 * Declares a mutable pair of nullable client ID and secret.
 */
package io.ralbetia.api.auth.interfaces

interface PClientCredentialsDelegate{
    var clientID: String?
    var clientSecret: String?
}
