/*
 * Callbacks for search input, calendar, seats and go; onClickInput defaults to a null input and
 * false.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet

interface InputDelegate {

    fun onClickInput(input: String? = null, isFromInput: Boolean = false)

    fun onClickCalendar()

    fun onClickSeats()

    fun onClickGoButton(isSuccess: Boolean)
}
