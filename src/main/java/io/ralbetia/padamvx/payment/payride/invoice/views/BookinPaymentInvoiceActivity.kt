/*
 * Shows the payment invoice for one booking taken from the launch data. onCreate reads the booking
 * and works out a per-seat price. initView then fills the proof banner, the invoice block with its
 * booking thumbnail and reduction lists, and the payment-mode card. calculateReductions must run
 * before manageStandardTicket and InvoiceView receive the reductions, because it fills in their
 * discount fields. If getData() yields null, nothing is built and the lateinit fields stay unset.
 */
package io.ralbetia.padamvx.payment.payride.invoice.views

import android.os.Bundle
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PReduction
import io.ralbetia.models.backend.PRidePropositionReduction
import io.ralbetia.ralbetia_android_design_system_module.pui2.puicustomview.PUIBannerInformation
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewCard
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.utils.displayName
import io.ralbetia.padamvx.utils.payment.ticketing.manageStandardTicket
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView
import io.ralbetia.utils.convertToArrayList
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.setUpperBoldText
import io.ralbetia.utils.show

class BookinPaymentInvoiceActivity : ActivityNode() {

    private lateinit var booking: PBooking
    /**
     * Price of one seat before reductions: an initialAmount of 12.0 over 3 seats gives 4.0. It
     * stays 0.0 when no data arrives, and because this is Double division, zero seats gives
     * Infinity or NaN.
     */
    private var unitStandardFlatFarePrice: Double = 0.0
    /**
     * Created in initInvoiceView; initDiscountsIfNeeded reads it, so it must be set first.
     */
    private lateinit var invoiceView: InvoiceView

    override val name = "ACTIVITY_BOOKING_PAYMENTINVOICE"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_payment_invoice)

        // The !! throws if the theme supplies no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        getData()?.let {
            // The cast throws if the extra is absent or is not a PBooking.
            booking = it[EXTRA_BOOKING] as PBooking
            unitStandardFlatFarePrice = booking.payment.initialAmount / booking.requestedSeats
            val amountTopay = booking.payment.amount
            val paymentModeName = booking.payment.mode.displayName(this)
            initView(amountTopay, paymentModeName)
        }
    }

    private fun initView(amountToPay: Double, payModeName: String?) {

        // The proof banner appears only when the booking carries reductions.
        if (booking.payment.reductionsDetails.isNotEmpty()) {
            initRequestProofBannerInfo()
        }
        initInvoiceView(amountToPay)
        initPaymentMode(payModeName)
    }

    private fun initInvoiceView(amountToPay: Double) {
        invoiceView = InvoiceView(this, findViewById<LinearLayout>(R.id.block_invoice), amountToPay)
        // The thumbnail is set right after the InvoiceView exists because initDiscountsIfNeeded
        // may call showBookingPrice on it.
        invoiceView.bookingThumbnailView = BookingThumbnailView(this, invoiceView.view.findViewById<LinearLayout>(R.id.block_invoice_informations), booking)
        initDiscountsIfNeeded()
    }

    private fun initDiscountsIfNeeded() {
        // This one list is filled in by calculateReductions and then handed to
        // manageStandardTicket and the recycler views.
        val reductionDetailsArrayList = booking.payment.reductionsDetails.convertToArrayList()
        calculateReductions(reductionDetailsArrayList)
        val standardTicketLabel = getString(R.string.LABEL_TICKET_STANDARD)
        reductionDetailsArrayList.manageStandardTicket(
                standardTicketLabel,
                unitStandardFlatFarePrice,
                booking.requestedSeats
        )

        // Tests the booking's own reductions rather than the list above, so whatever
        // manageStandardTicket does to that list cannot change which branch runs.
        if (!booking.payment.reductionsDetails.isNullOrEmpty()) {

            invoiceView.initReductionRecyclerViews(reductionDetailsArrayList, false)
            invoiceView.bookingThumbnailView?.showBookingPrice()
        } else {

            invoiceView.removeReductionRecyclerViews()
        }
    }


    private fun initPaymentMode(payModeName: String?) {
        initPaymentModeTitle()
        initPaymentModeValue(payModeName)
    }

    private fun initPaymentModeTitle() {
        val paymentModeTitle = findViewById<PUITextviewCard>(R.id.payment_mode_title)

        paymentModeTitle.textSize = 16f
        paymentModeTitle.setUpperBoldText()
        paymentModeTitle.setTextColor(ContextCompat.getColor(this, R.color.ralbetiaColor2TextGray))
        paymentModeTitle.text = getString(R.string.TITLE_WALLET)
    }

    /**
     * When displayName gave null, block_payment_mode is not shown here and keeps the visibility
     * set by the layout.
     */
    private fun initPaymentModeValue(name: String?) {
        name?.let {
            findViewById<ConstraintLayout>(R.id.block_payment_mode).show()

            val paymentModeValue = findViewById<PUITextviewCard>(R.id.payment_mode_value)
            paymentModeValue.textSize = 18f
            paymentModeValue.setBoldText()
            paymentModeValue.setTextColor(ContextCompat.getColor(this, R.color.ralbetiaColor2Black))
            paymentModeValue.text = name
        }
    }

    /**
     * Sets one field per item, chosen by type. With a seat price of 4.0 and 2 passengers, a
     * PERCENTAGE of 25 sets totalDiscount to 4.0 * 25 / 100 * 2 = 2.0. A SUBSTRACTION of 1.5 sets
     * discountedPrice to (4.0 - 1.5) * 2 = 5.0. Other types leave the item unchanged.
     */
    private fun calculateReductions(reductionDetailsArrayList: ArrayList<PRidePropositionReduction>) {
        for (ridePropositionReduction in reductionDetailsArrayList) {
            when (ridePropositionReduction.reduction.reductionType) {
                PReduction.ReductionType.PERCENTAGE -> ridePropositionReduction.totalDiscount = unitStandardFlatFarePrice * ridePropositionReduction.discountValue / 100 * ridePropositionReduction.passengerNumber
                PReduction.ReductionType.SUBSTRACTION -> ridePropositionReduction.discountedPrice = (unitStandardFlatFarePrice - ridePropositionReduction.discountValue) * ridePropositionReduction.passengerNumber
            }
        }
    }

    private fun initRequestProofBannerInfo() {
        val bannerProofRequest = findViewById<PUIBannerInformation>(R.id.banner_proof_request)
        bannerProofRequest.show()
        // Without its close button the banner stays up for as long as the screen is open.
        bannerProofRequest.hideCloseButton()
        bannerProofRequest.initBannerText(getString(R.string.TEXT_REQUEST_PROOF))
    }

    companion object {

        /**
         * Key under which the launcher must put the PBooking that onCreate reads.
         */
        const val EXTRA_BOOKING = "extra-booking"
    }
}
