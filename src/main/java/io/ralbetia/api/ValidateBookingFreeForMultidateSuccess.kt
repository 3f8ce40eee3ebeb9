/*
 * Marks one proposition's pickup date as booked (true) in results, then reports all results once
 * every booked proposition has an entry.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.interfaces.PRideProposition

import java.util.Date
import java.util.HashMap

/**
 * Called each time a booking is successful on each concerned proposition
 */
internal class ValidateBookingFreeForMultidateSuccess(
    private val results: HashMap<Date, Boolean>,
    private val proposition: PRideProposition,
    private val bookingMap: HashMap<Int, PRideProposition>,
    private val ready: (results: HashMap<Date, Boolean>, errorMessage: String?) -> Unit
): (PBooking, String?) -> Unit {
    override operator fun invoke(
        booking: PBooking,
        message: String?
    ) = results.put(proposition.pickupDateTime, true).run {
        // Ready gets a null error here, so an error message comes only from a failure that
        // completes results; the booking itself is dropped.
        if (results.size == bookingMap.size) ready(results, null)
    }
}
