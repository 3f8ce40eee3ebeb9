/*
 * Receives a tapped history ride along with its position and a field tag.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.interfaces

import io.ralbetia.models.backend.PRideHistory

interface HistoryRideDelegate {
    fun onClickGo(historyRide: PRideHistory, position: Int, fieldTag: String)
}
