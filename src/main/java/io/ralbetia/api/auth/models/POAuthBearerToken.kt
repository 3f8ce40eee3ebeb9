package io.ralbetia.api.auth.models

import java.util.Date

class POAuthBearerToken(token: String, expiresIn: Long, tokenType: String) {
    var token: String
    var expiresIn: Long
    var tokenType: String
    private val mGenerationDate: Date
    var expirationDate: Date
    var isExpired: Boolean

    init {
        this.token = token
        this.expiresIn = expiresIn
        this.tokenType = tokenType
        mGenerationDate = Date()
        // expiresIn is added directly to milliseconds, so a value of 3600 from the server gives an
        // expiry 3.6 seconds after creation.
        expirationDate = Date(mGenerationDate.time + this.expiresIn)
        // Computed once at construction and never updated afterwards.
        isExpired = Date().after(expirationDate)
    }
}
