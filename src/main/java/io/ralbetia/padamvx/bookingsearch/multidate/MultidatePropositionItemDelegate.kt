/*
 * Callbacks a multidate row fires, each passing the SearchResponse that row was bound to.
 */
package io.ralbetia.padamvx.bookingsearch.multidate

import io.ralbetia.services.PBookingSearchService.SearchResponse

interface MultidatePropositionItemDelegate {
    fun onClickMorePropositions(searchResponse: SearchResponse)
    fun onClickRemove(searchResponse: SearchResponse)
}
