/*
 * Lists the user's upcoming bookings and opens one when it is tapped. Each resume fetches the
 * bookings behind a loading dialog. The result either shows an empty placeholder or fills a
 * RecyclerView, and an error message is shown in a dialog. The fragment is passed to the adapter
 * as its `BookingDetailsDelegate`, so row and map clicks come back to `onClickDetails`, which
 * navigates with the booking serialized as JSON.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.puiutils.remove
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.padamvx.utils.views.EmptyView
import io.ralbetia.utils.Toolbox
import java.util.HashMap

/**
 *====================================================
 *             "UpcomingRidesFragment" class
 *====================================================
 */
class UpcomingRidesFragment : NewInstanceFragment() , BookingDetailsDelegate {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return   inflater.inflate(R.layout.fragment_upcoming_rides, container, false)
    }

    override fun  onResume() {
        super.onResume()
        // Fetching on every resume refreshes the list when the user returns to this screen.
        getMyUpcomingRides()
    }

    /*
             "   Manage api - getNextBookings  -> show upcoming rides  " */
    private  fun getMyUpcomingRides() {
        val loadingDialog = Toolbox.showLoadingDialog(requireActivity())
        // The loading dialog is dismissed in both the success callback and the error callback, so
        // it closes whatever the outcome.
        Ralbetia.api.getNextBookings(1,  { bookings: List<PBooking> ->
            loadingDialog.dismiss()
            // The response can arrive after the view is destroyed; without this check,
            // `requireView()` in the render methods would throw.
            if (view != null) initView(bookings)
        },  { message: String, _: Int ->
            loadingDialog.dismiss()
            // The error dialog is skipped when the fragment is no longer attached to an activity.
            activity?.let {
                Toolbox.showErrorDialog(it, message, null, getString(R.string.ACTION_OK))
            }
        })
    }

    /*
             "    Manage view according to upcoming rides format   booking list   " */
    internal fun initView(bookings : List<PBooking> ) {
        // An empty list shows the placeholder; any non-empty list shows the recycler.
        if (bookings.isEmpty()) {
            showEmptyView()
        } else {
            initUpcomingRides(bookings)
        }
    }

    /*
             "   Initialize upcoming rides recycler  view   " */
    private fun initUpcomingRides(bookings : List<PBooking> ){
        // Each branch calls `remove()` on the other block and makes its own block visible, so a
        // later resume can switch between the two.
        requireView().findViewById<View>(R.id.block_empty_view).remove()
        requireView().findViewById<RecyclerView>(R.id.recycler_bookings).apply {
            visibility = View.VISIBLE
            // A new layout manager and adapter are set on every fetch, replacing the list from the
            // previous resume.
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = UpcomingBookingAdapter(requireActivity(), this@UpcomingRidesFragment, bookings)
        }
    }

    /*
             "  display view empty item booking list  and custom sub view final render  " */
    private fun showEmptyView() {
        requireView().findViewById<View>(R.id.recycler_bookings).remove()
        requireView().findViewById<View>(R.id.block_empty_view).visibility = View.VISIBLE
        val message = getString(R.string.TEXT_NO_UPCOMING_RIDES)
        EmptyView(
                requireActivity(),
                requireView().findViewById(R.id.block_empty_view),
                R.drawable.ic_upcoming_ride,
                message
        )
    }

    /*
             "   Manage on booking click for display   " */
    override fun onClickDetails(booking: PBooking) {
        val arguments = HashMap<String, Any>().apply {
            // The booking is passed as its JSON string under `EXTRA_BOOKING`, not as the object
            // itself.
            put(EXTRA_BOOKING, booking.json.toString())
        }
        navigateTo(Nodes.currentrideFunnel, arguments)
    }

    companion object {
        private const val EXTRA_BOOKING = "extra-booking"
    }
}
