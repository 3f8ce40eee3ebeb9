/*
 * The two modes in which a ride search can be requested.
 */
package io.ralbetia.services

/**
 * DATE searches at the requested dates, NEXT_SERVICE from now; sent lowercased as "request_type".
 */
enum class RequestType {
    DATE,
    NEXT_SERVICE
}
