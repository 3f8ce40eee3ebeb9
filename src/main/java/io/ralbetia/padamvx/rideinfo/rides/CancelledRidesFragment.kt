/*
 * Shows the user's cancelled bookings and reloads them from the API each time the screen resumes.
 * While the request runs, a loading dialog is shown. On success, initView fills either the list or
 * an empty placeholder; on failure, an error dialog is shown. The fragment is the rows'
 * BookingDetailsDelegate, so a tap opens the ride detail page with that booking attached.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.padamvx.utils.views.EmptyView
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove

class CancelledRidesFragment : NewInstanceFragment(), BookingDetailsDelegate {
    companion object {
        private const val EXTRA_BOOKING_DETAILS = "extra-booking-details"
        private const val EXTRA_FRAGMENT_NAME = "extra-fragment-name"
    }

    /**
     * The navigation arguments carry the tapped booking and a fixed fragment name under the two
     * keys above, for the detail page node to read.
     */
    override fun onClickDetails(booking: PBooking) {
        val b: HashMap<String, Any> = HashMap()
        b[EXTRA_BOOKING_DETAILS] = booking
        b[EXTRA_FRAGMENT_NAME] = "Fragment_CANCELLED_DETAIL_RIDE"
        this.navigateTo(Nodes.detailRidePage, b)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_cancelled_rides, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onViewCreated refreshes the list every time the fragment
        // resumes.
        getMyCancelledRides()
    }

    private fun getMyCancelledRides() {
        // The dialog is dismissed in both callbacks, so it closes whether the request succeeds or
        // fails.
        val loadingDialog = Toolbox.showLoadingDialog(requireActivity())
        Ralbetia.api.getCancelledBookings(1, { bookings ->
            loadingDialog.dismiss()
            // The response can arrive after the view is destroyed; initView relies on requireView,
            // which would throw then, so the result is dropped.
            if (view != null) initView(bookings)
        }, { error, _ ->
            loadingDialog.dismiss()
            // If the fragment is no longer attached, there is no activity to host the error
            // dialog, so nothing is shown.
            activity?.let {
                Toolbox.showErrorDialog(
                    context = it,
                    error = error,
                    negativeButtonText = getString(R.string.ACTION_OK)
                )
            }
        })
    }

    fun initView(bookings: List<PBooking>) {
        // An empty list shows the placeholder; any other list replaces it with the rows.
        if (bookings.isEmpty()) {
            showEmptyView()
        } else {
            initCancelledRides(bookings)
        }
    }

    private fun initCancelledRides(bookings: List<PBooking>) {
        // Hiding the empty block keeps it from covering the list.
        requireView().findViewById<ConstraintLayout>(R.id.block_empty_view).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recycler_cancelled_bookings).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recycler_cancelled_bookings)
            .layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recycler_cancelled_bookings)
            .adapter =
            CancelledRidesAdapter(
                context = requireActivity(),
                listener = this@CancelledRidesFragment,
                bookings = bookings
            )
    }

    private fun showEmptyView() {
        val text = getString(R.string.TEXT_NO_CANCELLED_RIDES)
        // The list is hidden before the placeholder is built inside its container, so only the
        // placeholder remains.
        requireView().findViewById<RecyclerView>(R.id.recycler_cancelled_bookings).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.block_empty_view).visibility = View.VISIBLE
        EmptyView(
            context = requireActivity(),
            parent = requireView().findViewById(R.id.block_empty_view),
            drawable = R.drawable.ic_cancel_ride,
            textToDisplay = text
        )
    }
}
