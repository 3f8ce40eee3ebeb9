/*
 * Runs the payment screen for a ride booking: it reads the propositions and booking id from the
 * navigation data, loads the customer's wallet unless only on-board payment is enabled, and then
 * prices the ride with any discount reductions. initView builds the invoice, promo code, payment
 * mode and info blocks, and it runs again each time the server returns a new price. Discount
 * selection, promo codes and payment-mode choice all change amountToPay and isFreeMode, which the
 * pay button then reads. A click on the pay button either validates the booking as free or lets
 * the chosen PaymentMode collect payment parameters before validating. On success, navigation
 * jumps to the ride page.
 */
package io.ralbetia.padamvx.payment.payride

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PReduction
import io.ralbetia.models.backend.PReductionInfo
import io.ralbetia.models.backend.PRidePropositionReduction
import io.ralbetia.models.backend.PWallet
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.ralbetia_android_design_system_module.pui.tooltip.information.PUIToolTipInformation
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.jumpTo
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.DeepNodes
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.payment.payride.discounts.ReductionSelectionView
import io.ralbetia.padamvx.payment.payride.discounts.ReductionSelectionViewDelegate
import io.ralbetia.padamvx.payment.payride.invoice.views.InvoiceView
import io.ralbetia.padamvx.payment.payride.invoice.views.InvoiceViewDelegate
import io.ralbetia.padamvx.payment.payride.invoice.views.promocode.InvoiceCodePromoDelegate
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentMode
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentModeViewDelegate
import io.ralbetia.padamvx.payment.payride.paymentmodes.creditcard.views.CreditCardPaymentModeDelegate
import io.ralbetia.padamvx.payment.payride.paymentmodes.credits.CreditsPaymentMode
import io.ralbetia.padamvx.payment.payride.paymentmodes.onboard.views.OnBoardPaymentMode
import io.ralbetia.padamvx.payment.payride.paymentmodes.views.PaymentModesView
import io.ralbetia.padamvx.payment.payride.promocode.PromoCodeViewDelegate
import io.ralbetia.padamvx.payment.payride.promocode.views.PromoCodeView
import io.ralbetia.padamvx.utils.payment.ticketing.copy
import io.ralbetia.padamvx.utils.payment.ticketing.getById
import io.ralbetia.padamvx.utils.payment.ticketing.getOnlySelected
import io.ralbetia.padamvx.utils.payment.ticketing.manageStandardTicket
import io.ralbetia.padamvx.utils.payment.ticketing.toJSON
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView
import io.ralbetia.padamvx.utils.views.payment.PaymentInfoView
import io.ralbetia.padamvx.wallet.credits.CreditsWalletDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.convertToArrayList
import io.ralbetia.utils.findFirstElementMatching
import io.ralbetia.utils.formatPriceWithCents
import io.ralbetia.utils.hasMultipleItems
import io.ralbetia.utils.hide
import io.ralbetia.utils.mergeWith
import io.ralbetia.utils.remove
import io.ralbetia.utils.replaceFirst
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag

/**
 * Implements every view delegate it hands out, so the promo code, payment mode, invoice, credits
 * wallet and reduction views all call back into this activity.
 */
class PayRideActivity : ActivityNode(), PromoCodeViewDelegate, PaymentModeViewDelegate,
    CreditCardPaymentModeDelegate, CreditsWalletDelegate, InvoiceCodePromoDelegate, InvoiceViewDelegate, ReductionSelectionViewDelegate {

    /**
     * Identifier of this node, as required by ActivityNode.
     */
    override val name = "Activity_PAYRIDE"
    /**
     * Screen name used as the first argument of every analytics call in this class.
     */
    val SCREEN_NAME = PVXAnalyticsManager.Screen.PAYMENT.rawValue()

    companion object {
        // Keys into the data map that navigation delivers; the proposition list and booking id
        // must be present for the screen to build.
        private const val EXTRA_HASHMAP = "extra-hashmap"
        private const val EXTRA_BOOKING = "extra-booking"
        private const val EXTRA_SAVE_RIDE = "extra-save-ride"
        private const val EXTRA_BOOKING_ID = "extra-booking-id"
        private const val EXTRA_PROPOSITIONS_LIST = "extra-propositions-list"
        // Adds up the price of each proposition as a Float and returns 0 for an empty list; for
        // example, prices 4.5 and 3.0 give 7.5.
        fun getTotalBookingPrice(propositions: List<PDRTProposition>): Float {
            var totalPrice = 0.0f
            for (proposition in propositions) {
                totalPrice += proposition.price.toFloat()
            }
            return totalPrice
        }
    }

    private var paymentModesView: PaymentModesView? = null
    private var promoCodeView: PromoCodeView? = null
    /**
     * The price shown on the pay button and charged. initView resets it to the first proposition's
     * price, and promo code apply and remove then adjust it.
     */
    private var amountToPay: Double = 0.0
    private var customerWallet: PWallet? = null
    /**
     * Mode tracked by the invoice toggle logic; the pay click reads the selection from
     * paymentModesView instead.
     */
    private var selectedPaymentMode: PaymentMode? = null
    private lateinit var invoiceView: InvoiceView
    /**
     * Read when the activity is constructed, so the current user must already be a PCustomer at
     * that point. When it is null, the pay click sends no reduction info.
     */
    private val reductions: List<PReduction>? = (Ralbetia.user as PCustomer).reductions
    private var reductionsAvailable: List<PReduction>? = null // On recup celles de la proposition
    /**
     * One entry per reduction id, each with a passenger count. Entries at count 0 are kept so the
     * selection sheet can list them, and getOnlySelected filters them out before pricing.
     */
    private var reductionsApplied = ArrayList<PReductionInfo>()
    /**
     * True when amountToPay is zero or less; it switches the pay click to free validation.
     */
    private var isFreeMode=false
    private var isPromoCodeEnabled=false
    /**
     * Stays -1 until getPropositionsData reads the real id from the navigation data.
     */
    private var bookingId = -1
    /**
     * Set in getPropositionsData; every method that calls propositions.first() needs that read
     * done first and the list non-empty.
     */
    lateinit var propositions: ArrayList<PDRTProposition>


    /**
     * LifeCycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        Ralbetia.analyticsManager?.track(this.SCREEN_NAME, PAnalyticsManager.EventType.APPEAR)
        // Gives the payment provider this activity as context, which onActivityResult and the
        // wallet and payment calls later rely on.
        App.appPaymentProvider.setContext(this)
    }

    /**
     * Everything below runs on each resume, so coming back from another screen (for example the
     * credits shop) reloads the wallet and rebuilds the blocks.
     */
    override fun onResume() {
        super.onResume()
        manageKeyBoard()
        initParam()
        getPropositionsData()
    }

    private fun initParam() {
        // Read again on each resume, so a change of territory parameters is picked up.
        isPromoCodeEnabled = ParametersManager.currentTerritoryParams.paymentFeatures.promoCode.isEnable
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            trackBack()
            super.onBackPressed()
        }
        // Returns true for every menu item, so no item reaches the default handling; only home
        // triggers the back navigation.
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Unlike the toolbar path, the back tap is tracked after super.onBackPressed has started
        // closing the screen.
        trackBack()
    }

    private fun trackBack() {
        Ralbetia.analyticsManager?.trackClic(this.SCREEN_NAME, getString(R.string.BACK))

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and data are forwarded; resultCode is not passed to the provider.
        App.appPaymentProvider.onActivityResult(requestCode, data)
    }

    override fun onCreditCardSelected(card: PCreditCard) {
        Ralbetia.analyticsManager?.trackClic(this.SCREEN_NAME, getString(R.string.CHANGE_CARD))
    }

    override fun onUseAnotherCardSelected(fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(this.SCREEN_NAME, fieldTag)

    }

    override fun onBuyCreditsClicked(fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(this.SCREEN_NAME, fieldTag)
        // Leaves for the credits shop; onResume then reloads the wallet when this screen comes
        // back.
        navigateTo(Nodes.shopCreditsPage)
    }

    override fun onSelectedPaymentMode(mode: PaymentMode) {
        triggerSelectPaymentModeAnalytic(mode)
        // The invoice info is toggled only when several payment modes are offered. With a single
        // mode the invoice block stays as it is and that mode is the selected one.
        if (paymentModesView?.paymentModes?.hasMultipleItems() == true)
            showOrHideInvoiceInfo(mode)
        else
            selectedPaymentMode = mode
        // Runs even after a deselection, so the button's click handler is always reinstalled with
        // the first proposition.
        initValidationButton(mode)
    }

   private fun initValidationButton(mode: PaymentMode){
       if (mode is OnBoardPaymentMode) {
           // On-board mode only relabels the button. The click handler is the same as for other
           // modes, and the mode's own pay call produces the parameters.
           initPayOnBoardButton(bookingId, propositions.first())
       } else {
           initPayButton(bookingId, propositions.first())
       }
   }

    private fun getPropositionsData() {
        // Nothing is built when getData returns null.
        getData()?.let { intent ->

            propositions = intent[EXTRA_PROPOSITIONS_LIST] as ArrayList<PDRTProposition>
            bookingId = intent[EXTRA_BOOKING_ID] as Int

            // Seeds the applied reductions from the proposition only on the first pass. Later
            // resumes keep the user's current selection.
            if (reductionsApplied.getOnlySelected().isEmpty()) {
                reductionsApplied.mergeWith(propositions.first().reductionsInfo)
            }

            // With only on-board payment there is no wallet to fetch, so the view is built
            // straight away with a null wallet.
            if (ParametersManager.isOnlyOnboardPaymentEnabled()) {
                initView(propositions, bookingId, null, null)
                getAvailableReductions(propositions.first(), reductionsApplied.getOnlySelected())
            } else {
                getCustomerWallet()
            }
        }
    }

    override fun onRegisterCardSelected(fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(this.SCREEN_NAME, fieldTag)
    }

    private fun getCustomerWallet() {
        val loading = Toolbox.showLoadingDialog(this)

        // On success the view is built with the wallet before reductions are fetched, so the
        // screen shows the base price first. On failure, closing the error dialog finishes the
        // activity.
        Ralbetia.walletTool.getCustomerWallet(App.appPaymentProvider, { wallet: PWallet ->
            customerWallet = wallet
            initView(propositions, bookingId, wallet, null)
            getAvailableReductions(propositions.first(), reductionsApplied.getOnlySelected())
            loading.dismiss()
        }, { error: String, _: Int ->
            Toolbox.showErrorDialog(this, error, negativeButtonText = getString(R.string.ACTION_OK), cancel = {
                finish()
            })
            loading.dismiss()
        })
    }

    //check quelles sont les réductions dispo pour CES propositions
    private fun getAvailableReductions(proposition: PDRTProposition, reductionsInfo: List<PReductionInfo>) {
        // When ticketing is disabled nothing is requested, and the screen keeps the base-price
        // view built by the caller.
        if(ParametersManager.isTicketingEnabled()) {
            val loading = Toolbox.showLoadingDialog(this)

            // Queries with the first proposition's id, not with the proposition parameter; the two
            // are the same object at both call sites.
            Ralbetia.api.getApplicableDiscountForProposition(
                propositions.first().id,
                { reductions: List<PReduction> ->
                    if (reductions.isNotEmpty()) {
                        reductionsAvailable = reductions
                        reductionsAvailable?.forEach {
                            // Adds a zero-passenger entry only for ids not already applied, so
                            // repeated loads do not duplicate entries. For example, with
                            // reductions 3 and 7 available and only 3 applied, one entry for 7
                            // with 0 passengers is added.
                            if (reductionsApplied.none { applied -> applied.reductionId == it.id }) {
                                val pReductionInfo = PReductionInfo()
                                pReductionInfo.reductionId = it.id
                                pReductionInfo.passengersNumber = 0
                                reductionsApplied.add(pReductionInfo)
                            }
                        }
                    }
                    // Prices with reductionsInfo, the list of selected reductions taken before the
                    // zero-count entries above were added. An empty response still triggers
                    // pricing.
                    getPropositionPriceWithReductions(proposition, reductionsInfo)
                    loading.dismiss()

                }, { error: String, _: Int ->
                    Toolbox.showErrorDialog(this, error, negativeButtonText = getString(R.string.ACTION_OK))
                    loading.dismiss()
                })
        }

    }

    /** Get proposition avec reductions **/
    private fun getPropositionPriceWithReductions(proposition: PDRTProposition, reductionsInfo: List<PReductionInfo>) {
        // Every repricing path goes through here, and nothing happens when ticketing is disabled.
        if(ParametersManager.isTicketingEnabled()) {
            val loading = Toolbox.showLoadingDialog(this)

            Ralbetia.api.getCustomerPropositionPrice(
                proposition,
                reductionsInfo.toJSON(),
                { propositionUpdated: PDRTProposition, listReductionDetails: ArrayList<PRidePropositionReduction> ->
                    propositions.replaceFirst(propositionUpdated)
                    // Copies each returned passenger count onto the matching applied entry;
                    // details whose id is not among the applied entries are ignored.
                    listReductionDetails.forEach { reduction ->
                        reductionsApplied.findFirstElementMatching { it.reductionId == reduction.reduction.id }?.passengersNumber = reduction.passengerNumber
                    }

                    // Rebuilds every block from the repriced proposition, which also resets
                    // amountToPay to that price.
                    initView(propositions, bookingId, customerWallet, listReductionDetails)
                    loading.dismiss()
                }, { error: String, _: Int ->
                    Toolbox.showErrorDialog(this, error, negativeButtonText = getString(R.string.ACTION_OK))
                    loading.dismiss()
                })
        }
    }

    private fun initView(propositions: List<PDRTProposition>, bookingId: Int, wallet: PWallet?, reductionDetails: ArrayList<PRidePropositionReduction>?) {

        // Overwrites any earlier amount, including a promo code reduction applied before this
        // rebuild.
        amountToPay = propositions.first().price
        val blockPayment = findViewById<ConstraintLayout>(R.id.block_payment_mode_selection)
        blockPayment.show()

        // The invoice comes first because later steps, such as the free-mode button and the
        // invoice toggles, use invoiceView.
        initBlockBookingInvoice(propositions, reductionDetails)
        if (ParametersManager.getCurrentTerritoryPromoCodeParam().isEnable) {
            initBlockPromoCode(bookingId, propositions)
        }
        // Runs after the invoice block because payment mode selection hides or shows parts of the
        // invoice.
        initBlockPaymentMode(wallet)
        initPaymentInfoIfNeeded()
        val btnPay = findViewById<PUIButtonPrimary>(R.id.btn_pay)
        // The button starts hidden and reappears through the free-ride banner, the keyboard
        // listener or payment mode selection.
        btnPay.remove()


        // The label and isFreeMode must be computed before showFreeModeIfNeeded reads them.
        refreshPayButton()
        showFreeModeIfNeeded()
    }

    /**
     * Init
     */

    private fun initBlockBookingInvoice(propositions: List<PDRTProposition>, reductionDetails: ArrayList<PRidePropositionReduction>?) {
        val proposition = propositions.first()
        // Replaced with a new InvoiceView on each rebuild; the lateinit field is set here before
        // any other method uses it.
        invoiceView = InvoiceView(this, findViewById<LinearLayout>(R.id.block_invoice), amountToPay, this)

        // The thumbnail shows the seat count from the current booking search.
        invoiceView.bookingThumbnailView = BookingThumbnailView(this,
            invoiceView.view.findViewById<LinearLayout>(R.id.block_invoice_informations), proposition, Ralbetia.bookingSearchService.search.totalSeats)
        invoiceView.bookingThumbnailView?.setRideAtBookingDateTitle()

        // Reduction rows appear only after server pricing; the first build with null details shows
        // none.
        reductionDetails?.let {
            reductionDetails.manageStandardTicket(
                getString(R.string.LABEL_TICKET_STANDARD),
                proposition.unitInitialPrice,
                getMaxReductionLeftToAdd()
            )
            invoiceView.initReductionRecyclerViews(it)
        }
        // Runs after reductionsAvailable may have been set, so the link matches the latest fetch.
        displayInvoiceReductionLink()
    }

    private fun initBlockPromoCode(bookingId: Int, propositions: List<PDRTProposition>) {
        val block = findViewById<LinearLayout>(R.id.block_code_promo)
        block.show()
        promoCodeView = PromoCodeView(this, this, findViewById<LinearLayout>(R.id.block_code_promo), bookingId, propositions)
    }

    private fun initBlockPaymentMode(wallet: PWallet?) {
        // Keeps the name of the mode selected in the previous view, so a rebuild preselects the
        // same mode.
        val preSelectedPaymentMode = paymentModesView?.selectedPaymentMode?.name
        paymentModesView = PaymentModesView(
            this,
            findViewById<LinearLayout>(R.id.block_choose_payment_mode),
            wallet, App.appPaymentProvider,
            this,
            this, this,
            preSelectedPaymentModeName = preSelectedPaymentMode
        )
    }

    private fun triggerSelectPaymentModeAnalytic(mode: PaymentMode) {
        val params = hashMapOf<String, Any>(
            PAnalyticsManager.DataType.ITEM.content to mode.tag
        )
        Ralbetia.analyticsManager?.track(this.SCREEN_NAME, PAnalyticsManager.EventType.SELECT, params)
    }

    private fun initPayButton(bookingId: Int, proposition: PDRTProposition) {
        refreshPayButton()
        manageOnClickPayButton(bookingId, proposition)
    }

    private fun refreshPayButton() {
        // Formats the full amount in euros; in credits mode the label truncates it to a whole
        // number, so 3.9 shows as 3 credits.
        var label = String.format(getString(R.string.ACTION_PAY_CB), Toolbox.formatPrice("$amountToPay", currencyFormat = "€"))
        if (selectedPaymentMode is CreditsPaymentMode) {
            label = String.format(getString(R.string.ACTION_PAYWITH_CREDITS), amountToPay.toInt().toString())
        }
        updatePayButtonText(label)
        // Recomputes the free flag from the new amount. The free-ride layout itself is applied
        // only by showFreeModeIfNeeded, which initView calls.
        setIsFreeMode()
    }

    private fun showFreeModeIfNeeded() {
        // Free mode wins over the selected mode. Otherwise on-board mode gets its own label, and
        // any other case shows the normal payment block.
        if (isFreeMode) {
            showFreeBookingView()
        } else if (selectedPaymentMode is OnBoardPaymentMode) {
            showPayBookingView()
            updatePayButtonText(getString(R.string.LABEL_PAY_ONBOARD))
        }else if (!isFreeMode){
            showPayBookingView()
        }
    }

    private fun setIsFreeMode() {
        // Zero and negative amounts both count as free, for example a promo code that brings the
        // price to 0.
        isFreeMode = amountToPay <= 0
    }

    private fun initPayOnBoardButton(bookingId: Int, proposition: PDRTProposition) {
        updatePayButtonText(getString(R.string.LABEL_PAY_ONBOARD))
        manageOnClickPayButton(bookingId, proposition)
    }

    private fun updatePayButtonText(text:String){
        findViewById<PUIButtonPrimary>(R.id.btn_pay).setText(text)
    }

    private fun manageOnClickPayButton(bookingId: Int, proposition: PDRTProposition) {
        // Replaces any earlier listener, so the latest call decides which proposition and booking
        // id the click uses.
        findViewById<PUIButtonPrimary>(R.id.btn_pay).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(this.SCREEN_NAME, it.stringTag())
            val loading = Toolbox.showLoadingDialog(this)
            val propositionId = proposition.id
            val promoCode = promoCodeView?.promoCode
            val mode = paymentModesView?.selectedPaymentMode
            var reductionInfoSelected: List<PReductionInfo>? = null
            // Reduction info is sent only when the customer has a reduction list; otherwise null
            // goes through toJSON.
            if (reductions != null) {
                reductionInfoSelected = reductionsApplied.getOnlySelected()
            }

            // Free bookings skip the payment mode and validate directly with free payment params.
            // With no mode selected and a non-zero amount the click does nothing, and the loading
            // dialog is closed.
            if (isFreeMode)
                validateBookingFree(loading, bookingId, reductionInfoSelected, proposition, promoCode)
            else if (mode != null) {

                // The mode first collects payment parameters for the amount formatted with cents,
                // then the booking is validated. A failure at either step closes the loading
                // dialog and shows the error.
                mode.pay(amountToPay.formatPriceWithCents(),
                    { paymentParams ->
                        Ralbetia.api.validateBooking(bookingId, propositionId, paymentParams, promoCode, reductionInfoSelected.toJSON(),
                            { booking: PBooking, _ ->

                                loading.dismiss()
                                exitPaymentTunnel(booking)
                            },
                            { error: String, _ ->
                                loading.dismiss()
                                showErrorPaymentOnBooking(null, error)
                            })
                    },
                    { title, error ->
                        loading.dismiss()
                        showErrorPaymentOnBooking(title, error)
                    })
            } else {
                loading.dismiss()
            }
        }
    }

    private fun validateBookingFree(loading: AlertDialog, bookingId: Int, reductionInfoSelected: List<PReductionInfo>?, proposition: PDRTProposition, promoCode: String?) {
        val propositionId = proposition.id

        // Validates with free payment parameters, so no payment mode is asked to charge anything.
        Ralbetia.api.validateBooking(bookingId, propositionId, SimplePaymentParams.free, promoCode, reductionInfoSelected.toJSON(),
            { booking: PBooking, _ ->
                loading.dismiss()
                exitPaymentTunnel(booking)
            },
            { error: String, _ ->
                loading.dismiss()
                showErrorPaymentOnBooking(null, error)
            })
    }

    fun exitPaymentTunnel(booking: PBooking) {

        // Hands the booking as JSON, with a flag asking the ride page to save the ride.
        jumpTo(
            deepNode = DeepNodes.myRide,
            data = hashMapOf<String, Any>(
                EXTRA_BOOKING to booking.json.toString(),
                EXTRA_SAVE_RIDE to true
            )
        )
    }

    // Gestion de l'erreur ----------------------------------------------------------

    fun showErrorPaymentOnBooking(title: String?, errorMsg: String) {
        AlertDialog.Builder(this)
            .setMessage(errorMsg)
            .setPositiveButton(getString(R.string.ACTION_CONFIRM), null)
            .apply {
                // The title is set only when given; backend validation errors pass null and show
                // the message alone.
                title?.let { setTitle(it) }
            }
            .show()
    }

    override fun checkPromoCode(bookingId: Int, propositions: List<PDRTProposition>, promoCode: String) {
        val loading = Toolbox.showLoadingDialog(this)
        Toolbox.hideSoftKeyboard(this)

        // Validated against the first proposition of the given list together with the booking id.
        Ralbetia.api.checkPromoCode(promoCode,
            bookingId,
            propositions.first().id,
            { reducedPrice: Float, _: String ->
                loading.dismiss()
                promoCodeView?.showPromoCodeCheckFeedback(true)
                // Applied before the click is tracked, so the invoice and button already show the
                // reduced price.
                applyPromoCode(propositions, reducedPrice, promoCode)
                Ralbetia.analyticsManager?.trackClic(this.SCREEN_NAME, getString(R.string.VALIDATE_PROMO))
            }, { error: String, _: Int ->
                loading.dismiss()
                promoCodeView?.showPromoCodeCheckFeedback(false)
                // A rejected promo code shows an error and leaves this screen open, so another
                // code can be tried or the ride paid without one.
                Toolbox.showErrorDialog(this, error, null, getString(R.string.ACTION_OK))
            })

    }

    override fun deletePromoCode(totalPrice: Float) {
        // Only clears the free flag; amountToPay and the button label are left unchanged.
        isFreeMode = false
    }


    fun applyPromoCode(propositions: List<PDRTProposition>, reducedPrice: Float, promoCode: String) {

        // The input block is reset and hidden while the code is applied, and
        // onRemoveCodePromoClicked shows it again.
        promoCodeView?.resetPromoCodeView()
        promoCodeView?.hide()
        promoCodeView?.promoCode = promoCode // the reset cleared the field, and the code with it
        amountToPay = reducedPrice.toDouble()
        // The discount shown is the base price minus the reduced price; for example 12.0 and 9.5
        // show a code worth 2.5.
        val priceForCodePromo = propositions.first().price - amountToPay
        invoiceView.initCodePromoView(promoCode, priceForCodePromo.toFloat(), this)
        invoiceView.bookingThumbnailView?.showBookingPrice()

        // A reduced price of 0 or less sets isFreeMode here, so the next pay click validates as
        // free.
        refreshPayButton()

    }

    private fun showPayBookingView() {
        // Hides the free-ride banner and brings back the payment mode list.
        findViewById<PUIToolTipInformation>(R.id.banner_free_ride).remove()
        findViewById<LinearLayout>(R.id.block_choose_payment_mode).show()
    }

    private fun showFreeBookingView() {
        // Builds the banner first, then installs the click handler, then relabels the button as a
        // confirmation.
        initInfoBannerFreeRide()
        initPayButton(bookingId, propositions.first())
        updatePayButtonText(getString(R.string.ACTION_CONFIRM))
    }

    private fun initInfoBannerFreeRide() {
        findViewById<LinearLayout>(R.id.block_choose_payment_mode).remove()
        // Clears any chosen mode so the pay click cannot use one for a free ride; this also hides
        // the button, which the next line shows again.
        removeSelectedPaymentMode()
        findViewById<PUIButtonPrimary>(R.id.btn_pay).show()
        findViewById<PUIToolTipInformation>(R.id.banner_free_ride).apply {
            show()
            initToolTipText(getString(R.string.TEXT_FREE_RIDE))
        }
    }

    private fun manageKeyBoard() {
        // Runs on every layout pass of the root view. The button and info block are hidden while
        // the keyboard is open and return once it closes.
        findViewById<ConstraintLayout>(R.id.rootView).viewTreeObserver.addOnGlobalLayoutListener {
            val rootView = findViewById<ConstraintLayout>(R.id.rootView)
            if (Toolbox.isKeyboardOpen(rootView)) {
                findViewById<PUIButtonPrimary>(R.id.btn_pay).remove()
                hidePaymentInfo()
            } else {
                // The button returns only when a mode is selected in the payment modes view,
                // matching the state set by removeSelectedPaymentMode.
                if ((paymentModesView?.selectedPaymentMode != null))
                    findViewById<PUIButtonPrimary>(R.id.btn_pay).show()
                // Shows the info block built by initView again; building it here would add a copy
                // on every layout pass.
                if (!ParametersManager.isOnlyOnboardPaymentEnabled()) findViewById<LinearLayoutCompat>(R.id.block_payment_info_text).show()
            }
        }
    }

    private fun initPaymentInfoIfNeeded(){
        if (!ParametersManager.isOnlyOnboardPaymentEnabled()) {
            showPaymentInfo()
        } else {
            hidePaymentInfo()
        }
    }

    private fun showPaymentInfo() {
        // Clears old children first so each call leaves exactly one PaymentInfoView in the block.
        findViewById<LinearLayoutCompat>(R.id.block_payment_info_text).apply { show(); removeAllViews() }
        PaymentInfoView(this, findViewById(R.id.block_payment_info_text))
    }

    private fun hidePaymentInfo() {
        findViewById<LinearLayoutCompat>(R.id.block_payment_info_text).remove()
    }

    // Gestion invoice if no code promo or reduction valid ----------------------------------------------
    private fun showInvoiceInfo() {
        invoiceView.view.findViewById<LinearLayout>(R.id.block_invoice_informations).show()
        invoiceView.view.findViewById<AppCompatImageView>(R.id.separator).show()
    }

    private fun hideInvoiceInfo() {
        invoiceView.view.findViewById<LinearLayout>(R.id.block_invoice_informations).remove()
        invoiceView.view.findViewById<AppCompatImageView>(R.id.separator).remove()
    }

    private fun showOrHideInvoiceInfo(mode: PaymentMode) {
        if (selectedPaymentMode?.name == mode.name) { // Si on click deux fois sur le même moyen de payment on déselectionne
            // The invoice info being gone means the mode is currently selected, so a second tap
            // deselects it; if the info is visible, the tap selects it again.
            if (invoiceView.view.findViewById<LinearLayout>(R.id.block_invoice_informations).visibility == View.GONE) {
                removeSelectedPaymentMode()
            } else {
                addSelectedPaymentMode(mode)
            }
        } else {
            addSelectedPaymentMode(mode)
        }
    }

    private fun addSelectedPaymentMode(mode: PaymentMode) {
        selectedPaymentMode = mode
        hideInvoiceInfo()
    }

    private fun removeSelectedPaymentMode(){
        selectedPaymentMode=null
        // Clears both copies of the selection, so the pay click and the keyboard listener also
        // treat no mode as selected.
        paymentModesView?.selectedPaymentMode=null
        showInvoiceInfo()
        // With nothing selected, the pay button is hidden until a mode is chosen again.
        findViewById<PUIButtonPrimary>(R.id.btn_pay).hide()
    }

    /**
     * Money Manager
     */

    override fun onPromoCodeClicked() {
        Ralbetia.analyticsManager?.trackClic(this.SCREEN_NAME, getString(R.string.ADD_PROMO))
    }

    override fun onRemoveCodePromoClicked(promoValue: Float) {
        // Adds the discount back to the amount; for example 9.5 plus 2.5 restores 12.0.
        amountToPay += promoValue
        invoiceView.removeCodePromoView()
        promoCodeView?.show()
        invoiceView.bookingThumbnailView?.removeBookingPrice()
        refreshPayButton()
    }

    override fun onRemoveDiscountProfiles(reductionId: Int) {
        Ralbetia.analyticsManager?.trackClic(this.SCREEN_NAME, getString(R.string.DELETE_DISCOUNT_TICKET))
        // getById must find the id. Zeroing the count drops this reduction from the selected list
        // before repricing.
        reductionsApplied.getById(reductionId).passengersNumber = 0
        getPropositionPriceWithReductions(propositions.first(), reductionsApplied.getOnlySelected())
        // Runs before the asynchronous repricing returns, so the label briefly shows the old
        // amount until initView refreshes it.
        refreshPayButton()
    }

    override fun onClickReduction() {
        if (reductionsApplied.getOnlySelected().isNotEmpty()){
            Ralbetia.analyticsManager?.trackClic(this.SCREEN_NAME, getString(R.string.EDIT_DISCOUNT_TICKET))
        }else{
            Ralbetia.analyticsManager?.trackClic(this.SCREEN_NAME, getString(R.string.ADD_DISCOUNT_TICKET))
        }
        showReductionSelectionView()
    }

    override fun onConfirmClick(reductionsInfo: List<PReductionInfo>) {
        // Replaces the list with a copy, so later edits in the selection sheet cannot change the
        // applied entries.
        reductionsApplied = reductionsInfo.convertToArrayList().copy()
        getPropositionPriceWithReductions(propositions.first(), reductionsApplied.getOnlySelected())
    }

    // Réductions ------------------------------------------

    private fun showReductionSelectionView() {
        // The sheet edits a copy, so cancelling leaves reductionsApplied untouched and only
        // onConfirmClick commits the changes.
        val reductionsAppliedTmp = reductionsApplied.copy()
        // The `!!` means this sheet expects the customer's reduction list to be present whenever
        // it opens. The passenger limit is the booking's seat count.
        val reductionSelection = ReductionSelectionView(this, findViewById<ConstraintLayout>(R.id.rootView), reductions!!, reductionsAppliedTmp, getMaxReductionLeftToAdd(), this)
        reductionSelection.showBottomSheet()

        Ralbetia.analyticsManager?.track(
            reductionSelection.VIEW_NAME, PAnalyticsManager.EventType.APPEAR,
            hashMapOf<String, Any>(PAnalyticsManager.DataType.FROM.content to this.SCREEN_NAME)
        )
    }

    // Display invoice lien vers réductions -----------------------------

    private fun displayInvoiceReductionLink() {
        // No link appears until the applicable reductions are fetched and found non-empty. With
        // some selected the invoice offers editing, otherwise adding.
        if (reductionsAvailable.isNullOrEmpty()) {
            invoiceView.removeDiscountProfilesLink()
        } else {
            if (reductionsApplied.getOnlySelected().isNotEmpty()) {
                invoiceView.initEditDiscountProfiles()
            } else {
                invoiceView.initDiscountProfilesLink()
            }
        }
    }

    //Ticket Manager//----------------------------------------

    /**@return le max de passenger option : le nombre de passagers de la réservation **/
    private fun getMaxReductionLeftToAdd(): Int {
        // The limit is the total seats of the current search; for example 3 seats allow at most 3
        // passengers across the reductions.
        return Ralbetia.bookingSearchService.search.totalSeats
    }
}
