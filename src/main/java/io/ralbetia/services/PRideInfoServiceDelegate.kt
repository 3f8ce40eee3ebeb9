/*
 * Callbacks telling a listener that ride info was refreshed, or that it failed with a status.
 */
package io.ralbetia.services

interface PRideInfoServiceDelegate {
    fun didUpdateRideInfo()

    fun didFailedUpdate(error: String, status: Int)
}
