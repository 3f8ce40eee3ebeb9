/*
 * Waits for the next layout pass of the propositions view, selects the given proposition there,
 * then unregisters itself so the selection runs once, not on every later layout.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch

import android.view.ViewTreeObserver

import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views.RidePropositionsView

internal class MapSearchFragmentPropositionListener(
    private val ridePropositionView: RidePropositionsView,
    private val proposition: PRideProposition): ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        ridePropositionView.selectProposition(proposition)
        ridePropositionView.getView().viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
