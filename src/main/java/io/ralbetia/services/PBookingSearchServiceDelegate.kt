/*
 * The callback through which a booking search service reports each new state.
 */
package io.ralbetia.services

interface PBookingSearchServiceDelegate {
    fun didUpdate(state: PBookingSearchService.State)
}
