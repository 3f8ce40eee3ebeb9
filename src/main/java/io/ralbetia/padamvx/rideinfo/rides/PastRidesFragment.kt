/*
 * Shows the user's past bookings. Each time the fragment resumes, it fetches them behind a loading
 * dialog. It then fills the recycler with a PastRidesAdapter, or shows an empty-state view when
 * the list is empty, or shows an error dialog on failure. The fragment acts as the
 * BookingDetailsDelegate passed to the adapter, so taps on a ride come back to onClickDetails and
 * open the ride detail page.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.utils.views.EmptyView
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import kotlinx.android.synthetic.main.fragment_past_rides.*

class PastRidesFragment : NewInstanceFragment(), BookingDetailsDelegate {

    companion object {
        private const val EXTRA_BOOKING_DETAILS = "extra-booking-details"
        private const val EXTRA_FRAGMENT_NAME = "extra-fragment-name"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_past_rides, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than once in onCreateView means returning from the detail page
        // reloads the list and rebuilds the adapter.
        getMyPastRides()
    }

    //============================================================================================================
    //  GET PAST RIDES
    //============================================================================================================
    private fun getMyPastRides() {
        val mDialog: AlertDialog = Toolbox.showLoadingDialog(requireActivity())
        Ralbetia.api.getPastBookings(1, {
            mDialog.dismiss()
            // The response can arrive after the view is destroyed, and the synthetic view
            // accessors in initView would then fail, so drawing is skipped in that case.
            if (view != null) initView(it)
        },{error: String, _: Int ->
            mDialog.dismiss()
            // The fragment may already be detached when the error arrives; in that case no dialog
            // is shown.
            activity?.let {
                Toolbox.showErrorDialog(it, error, null, getString(R.string.ACTION_OK), null, null)
            }
        })
    }

    internal fun initView(allRides: List<PBooking>) {
        allRides.let { rides ->
            if (rides.isEmpty()) {
                showEmptyView()
            }else {
                initPastRides(rides)
            }
        }
    }

    private fun initPastRides(rides: List<PBooking>) {
        // Each branch removes the other view, so only the list or the empty state is visible even
        // if an earlier fetch showed the opposite one.
        block_empty_view.remove()
        recycler_past_bookings.visibility = View.VISIBLE
        recycler_past_bookings.layoutManager = LinearLayoutManager(requireActivity())
        // A new adapter is built on every fetch, passing this fragment as the click delegate.
        recycler_past_bookings.adapter =
            PastRidesAdapter(requireActivity(), this, rides)
    }

    private fun showEmptyView() {
        val emptyText = getString(R.string.TEXT_NO_PAST_RIDES)
        recycler_past_bookings.remove()
        block_empty_view.visibility = View.VISIBLE
        EmptyView(requireActivity(), block_empty_view, R.drawable.ic_past_ride, emptyText)
    }

    // Called by the view holders for a row tap, a map tap or the rate button. The booking and a
    // fragment-name tag go into the navigation bundle.
    override fun onClickDetails(booking: PBooking) {
        val mBundle: HashMap<String, Any> = HashMap()
        mBundle[EXTRA_BOOKING_DETAILS] = booking
        mBundle[EXTRA_FRAGMENT_NAME] = "Fragment_PAST_DETAIL_RIDE"
        navigateTo(Nodes.detailRidePage, mBundle)
    }

}
