package io.ralbetia.api

import java.util.Date

/**
 * Callback invoked when request has failed.
 */
internal class RidesForMultidateErrorHandler(private val results: HashMap<Date, Any>, private val date: Date, private val dates: List<Date>, private val ready: (HashMap<Date, Any>) -> (Unit)): (String, Int) -> (Unit) {
    override fun invoke(error: String, code: Int) {
        // A failure fills the date's slot with an Exception, so it counts toward completion just
        // like a success does.
        results[date] = Exception(error)
        // Do we have all dates already ?
        if (results.size == dates.size)
            ready(results)
    }
}
