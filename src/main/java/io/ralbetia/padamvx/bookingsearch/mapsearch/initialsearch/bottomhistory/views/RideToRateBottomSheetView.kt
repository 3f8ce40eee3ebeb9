/*
 * Builds the bottom-sheet card for rating a past ride and puts it into the given container. The
 * layout is inflated first. The rating form is built by RideToRateFormView inside the
 * block_rate_form container. Only then does the card replace every existing child of the parent.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.rideinfo.pastride.rateform.RideToRateFormDelegate
import io.ralbetia.padamvx.rideinfo.pastride.rateform.RideToRateFormView

class RideToRateBottomSheetView(
    private val context: Context,
    private val rideToRateFormListener: RideToRateFormDelegate,
    private val bookingToRate: PBooking,
    private val fromAnalytics: String,
    parent: ViewGroup,
) {
    private var ratePastRideFormView: RideToRateFormView? = null
    /**
     * This is declared before the init block, so the view is already inflated when initView looks
     * up block_rate_form in it.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_view_ride_to_rate, parent, false)

    init {
        initView()
        // Clearing first makes this card the parent's only child, so an earlier sheet is not kept.
        parent.removeAllViews()
        parent.addView(view)
    }

    private fun initView() {
        initRideToRateForm(bookingToRate)
    }

    private fun initRideToRateForm(booking: PBooking) {
        ratePastRideFormView = RideToRateFormView(
            context,
            rideToRateFormListener,
            booking,
            fromAnalytics,
            view.findViewById<LinearLayout>(R.id.block_rate_form) as ViewGroup
        )
    }

    fun getView(): View {
        return view
    }
}
