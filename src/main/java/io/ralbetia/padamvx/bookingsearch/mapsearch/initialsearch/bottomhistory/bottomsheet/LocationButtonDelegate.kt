/*
 * A single callback for the location button, which HomeBottomSheet passes to InitialSearchView.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet

interface LocationButtonDelegate {

    fun onClickLocationButton()

}
