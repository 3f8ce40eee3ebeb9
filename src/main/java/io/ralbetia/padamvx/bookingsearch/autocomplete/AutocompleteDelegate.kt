/*
 * Receives the location a user taps in the suggestion list.
 */
package io.ralbetia.padamvx.bookingsearch.autocomplete

import io.ralbetia.services.LocationPosition

interface AutocompleteDelegate {
    fun itemSelected(location: LocationPosition)
}
