/*
 * Shows one booking as a summary thumbnail and, below it, a detail fragment chosen by name. Both
 * the booking and the fragment name come from a serialized HashMap extra stored under
 * "extra-hashmap". onCreate reads them into mBooking and mFragmentName, builds the thumbnail, and
 * then embeds the named fragment. For the past-ride detail fragment, when payment is enabled, a
 * payment button also appears. Tapping that button logs an analytics click and opens the payment
 * invoice page with the same booking.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.os.Bundle

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonTextIcon
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.FragmentNavigationNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.navigation.setFragmentTo
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView
import io.ralbetia.utils.show
import kotlinx.android.synthetic.main.activity_ride_details.*

class RideDetailsActivity : ActivityNode() {
    private var mBooking: PBooking? = null
    private var mFragmentName: String? = null

    override val name = "ACTIVITY_DETAILRIDE"

    // Screen label sent with the payment button's click tracking.
    val SCREEN_NAME = PVXAnalyticsManager.Screen.PAST_RIDE.rawValue()

    companion object {
        private const val EXTRA_BOOKING_DETAILS = "extra-booking-details"
        private const val EXTRA_FRAGMENT_NAME = "extra-fragment-name"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ride_details)

        // The map must hold a PBooking under EXTRA_BOOKING_DETAILS and a String under
        // EXTRA_FRAGMENT_NAME; these casts throw when a value is absent or of another type.
        val hashMap = intent.getSerializableExtra("extra-hashmap") as HashMap<String, Any>
        mBooking = hashMap[EXTRA_BOOKING_DETAILS] as PBooking
        mFragmentName = hashMap[EXTRA_FRAGMENT_NAME] as String

        // Both fields are assigned before this call, and initBookingInfo reads mFragmentName to
        // decide whether to show the payment button.
        initBookingInfo(mBooking!!)

        if (mFragmentName != null) initFragment(mBooking!!)
    }

    private fun initBookingInfo(booking: PBooking) {
        BookingThumbnailView(
            context = this,
            parent = view_booking_thumbnail,
            booking = booking)

        // The button only appears when payment is enabled and the embedded fragment is the
        // past-ride detail; otherwise it keeps its layout visibility.
        if (ParametersManager.isPaymentEnabled() && mFragmentName == "Fragment_PAST_DETAIL_RIDE") initPaymentInfosButton()
    }

    private fun initPaymentInfosButton() {
        btn_payment_infos.setText(getString(R.string.ACTION_PAYMENT_HISTORY))
        btn_payment_infos.show()
        managePaymentInfosButton()
    }

    private fun managePaymentInfosButton() {
        btn_payment_infos.setOnClickListener {

            /* Track click */
            Ralbetia.analyticsManager?.apply {
                trackClic(SCREEN_NAME, getString(R.string.PAYMENT_DETAILS))
            }
            /* End Track click */

            val bundle = HashMap<String, Any>()
            // Read when the button is tapped, which is after onCreate has set mBooking.
            bundle["extra-booking"] = mBooking!!
            navigateTo(Nodes.paymentInvoicePage, bundle)
        }
    }

    private fun initFragment(booking: PBooking) {
        val hashMap = HashMap<String, Any>()
        hashMap[EXTRA_BOOKING_DETAILS] = booking
        // The node registered under this name must be a FragmentNavigationNode, or the cast
        // throws.
        val node = Nodes.getNodeFor(mFragmentName!!) as FragmentNavigationNode
        val fragment = node.getFragment()
        // The fragment gets the booking under the same key this activity read it from.
        setFragmentTo(R.id.fragment_details_content, fragment, hashMap)
    }
}
