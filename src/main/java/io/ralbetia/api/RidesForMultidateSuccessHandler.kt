/*
 * Records one date's ride search result in a map shared across several requests and calls the
 * ready callback once every requested date has an entry.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.interfaces.PRideProposition
import java.util.Date

/**
 * Callback invoked when request has succeeded.
 */
internal class RidesForMultidateSuccessHandler(private val results: HashMap<Date, Any>, private val date: Date, private val dates: List<Date>, private val ready: (HashMap<Date, Any>) -> (Unit)): (PBooking, List<PRideProposition>, String?) -> (Unit) {
    override fun invoke(bookingInfo: PBooking, propositions: List<PRideProposition>, s: String?) {
        // The entry is a list in a fixed order: index 0 the booking, 1 the propositions, 2 the
        // message, which may be null.
        val bookingInfoResponse: ArrayList<Any?> = ArrayList()
        bookingInfoResponse.add(bookingInfo)
        bookingInfoResponse.add(propositions)
        bookingInfoResponse.add(s)
        results[date] = bookingInfoResponse
        // Have we got the results for all dates ?
        if (results.size == dates.size)
            ready(results)
    }
}
