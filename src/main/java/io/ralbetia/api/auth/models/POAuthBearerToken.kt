/*
 * Holds a bearer token whose expiry is computed from its creation time.
 */
package io.ralbetia.api.auth.models

import java.util.Date

class POAuthBearerToken(token: String, expiresIn: Long, tokenType: String) {
    var token: String
    var expiresIn: Long
    var tokenType: String
    private val mGenerationDate: Date
    var expirationDate: Date
    /**
     * For example, an expiresIn of 3600 puts expirationDate 3,600,000 ms after creation, and
     * isExpired turns true once the current time passes it.
     */
    val isExpired: Boolean get() = Date().after(expirationDate)

    init {
        this.token = token
        this.expiresIn = expiresIn
        this.tokenType = tokenType
        mGenerationDate = Date()
        // expiresIn is in seconds, as the server sends it.
        expirationDate = Date(mGenerationDate.time + this.expiresIn * 1000)
    }
}
