/*
 * Marks one proposition's pickup date as failed (false) in results, then reports all results once
 * every booked proposition has an entry.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.interfaces.PRideProposition

import java.util.Date
import java.util.HashMap

/**
 * Called each time a booking fails on each concerned proposition
 */
internal class ValidateBookingFreeForMultidateFailure(
    private val results: HashMap<Date, Boolean>,
    private val proposition: PRideProposition,
    private val bookingMap: HashMap<Int, PRideProposition>,
    private val ready: (results: HashMap<Date, Boolean>, errorMessage: String?) -> Unit
): (String, Int) -> Unit {
    override operator fun invoke(
        message: String,
        code: Int
    ) = results.put(proposition.pickupDateTime, false).run {
        // Ready fires only when results reach bookingMap's size, e.g. on the third of three, and
        // carries this last failure's message.
        if (results.size == bookingMap.size) ready(results, message)
    }
}
