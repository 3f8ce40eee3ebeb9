/*
 * Callbacks that receive the fetched marketing events, or the error message when fetching fails.
 */
package io.ralbetia.services

import io.ralbetia.models.backend.PMarketingEvent

interface PMarketingEventServiceDelegate {
    fun onMarketingEventReceived(events: ArrayList<PMarketingEvent>)

    fun onMarketingEventFailure(error: String)
}
