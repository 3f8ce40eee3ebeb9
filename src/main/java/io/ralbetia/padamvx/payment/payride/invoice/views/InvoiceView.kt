/*
 * Builds the invoice block of the ride-payment screen by inflating a layout, making it the
 * parent's only child, and showing a title and the balance formatted in the configured currency.
 * Callers then switch optional parts on or off: the discount-profile link, a promo-code block that
 * lowers the shown balance, and two lists that split ride reductions into percentage discounts and
 * flat fares. Each balance redraw starts from the constructor's balanceValue, so promo changes
 * never add up. Link taps and reduction-row events go to the optional delegate.
 */
package io.ralbetia.padamvx.payment.payride.invoice.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PReduction
import io.ralbetia.models.backend.PRidePropositionReduction
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewLink
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.payride.invoice.views.promocode.InvoiceCodePromoDelegate
import io.ralbetia.padamvx.payment.payride.invoice.views.promocode.InvoicePromoCodeView
import io.ralbetia.padamvx.payment.payride.invoice.views.reduction.InvoiceReductionAdapter
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

/**
 * Building it drops whatever the parent already held, and the same listener is handed to both
 * reduction adapters.
 */
class InvoiceView(private val context: Context,
                  parent: ViewGroup,
                  private val balanceValue: Double,
                  val listener: InvoiceViewDelegate? = null
) {

    var bookingThumbnailView: BookingThumbnailView? = null

    /**
     * Inflated with attachToRoot false so init can clear the parent first and then attach it. It
     * is declared before init so it already exists when init runs.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.view_invoice, parent, false)

    /**
     * Set only by initCodePromoView, so calling removeCodePromoView before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var invoiceCodePromoView: InvoicePromoCodeView

    /**
     * Both adapters are rebuilt, with a new layout manager, on every initReductionRecyclerViews
     * call rather than updated in place.
     */
    private lateinit var invoiceReductionAdapter: InvoiceReductionAdapter
    private lateinit var invoiceFlatFareAdapter: InvoiceReductionAdapter
    init {
        parent.removeAllViews()
        parent.addView(view)

        initView(balanceValue)
    }

    private fun initView(balanceValue: Double) {
        initTotalToPayTitle()
        initBalance(balanceValue)
    }

    private fun initTotalToPayTitle() {
        view.findViewById<AppCompatTextView>(R.id.tv_total_to_pay_title).text = context.getString(R.string.LABEL_TOTAL_TO_PAY)
    }

    /**
     * Formats balanceValue.toString() with the currency from ParametersManager; callers pass
     * either the base amount or the base minus the promo.
     */
    private fun initBalance(balanceValue: Double) {
        view.findViewById<AppCompatTextView>(R.id.tv_amount).text = Toolbox.formatPrice(balanceValue.toString(), ParametersManager.getCurrency())
    }

    private fun manageDiscountProfilesLink() {
        // setOnClickListener replaces any earlier listener, so repeated calls to
        // initDiscountProfilesLink or initEditDiscountProfiles do not stack callbacks. With a null
        // listener, taps do nothing.
        view.findViewById<PUITextviewLink>(R.id.tv_edit_discount_profiles).setOnClickListener {
            listener?.onClickReduction()
        }
    }

    private fun initFlatFareRecyclerView(flatFaresDetails: List<PRidePropositionReduction>, editable: Boolean = true) {
        view.findViewById<RecyclerView>(R.id.recycler_invoice_flat_fares).show()
        invoiceFlatFareAdapter = InvoiceReductionAdapter(context, flatFaresDetails, listener, editable)
        view.findViewById<RecyclerView>(R.id.recycler_invoice_flat_fares).adapter = invoiceFlatFareAdapter
        view.findViewById<RecyclerView>(R.id.recycler_invoice_flat_fares).layoutManager = LinearLayoutManager(context)
    }

    private fun removeFlatFareRecyclerView() {
        view.findViewById<RecyclerView>(R.id.recycler_invoice_flat_fares).remove()
    }

    private fun initDiscountRecyclerView(discountsDetails: List<PRidePropositionReduction>, editable: Boolean = true) {
        view.findViewById<RecyclerView>(R.id.recycler_invoice_discounts).show()
        invoiceReductionAdapter = InvoiceReductionAdapter(context, discountsDetails, listener, editable)
        view.findViewById<RecyclerView>(R.id.recycler_invoice_discounts).adapter = invoiceReductionAdapter
        view.findViewById<RecyclerView>(R.id.recycler_invoice_discounts).layoutManager = LinearLayoutManager(context)
    }

    private fun removeDiscountRecyclerView() {
        view.findViewById<RecyclerView>(R.id.recycler_invoice_discounts).remove()
    }

    fun removeDiscountProfilesLink() {
        view.findViewById<PUITextviewLink>(R.id.tv_edit_discount_profiles).remove()
    }

    fun initDiscountProfilesLink() {
        view.findViewById<PUITextviewLink>(R.id.tv_edit_discount_profiles).text = context.getString(R.string.ACTION_ADD_DISCOUNT)
        view.findViewById<PUITextviewLink>(R.id.tv_edit_discount_profiles).show()
        manageDiscountProfilesLink()
    }

    fun initEditDiscountProfiles() {
        view.findViewById<PUITextviewLink>(R.id.tv_edit_discount_profiles).text = context.getString(R.string.ACTION_EDIT)
        view.findViewById<PUITextviewLink>(R.id.tv_edit_discount_profiles).show()
        manageDiscountProfilesLink()
    }

    fun initCodePromoView(promoCode: String, promoValue: Float, listener: InvoiceCodePromoDelegate) {
        view.findViewById<LinearLayout>(R.id.block_invoice_code_promo).show()
        invoiceCodePromoView = InvoicePromoCodeView(context, view.findViewById<LinearLayout>(R.id.block_invoice_code_promo), promoCode, promoValue, listener)
        // Subtracts from the constructor balance, not the shown one. A base of 12.0 with a 2.5
        // promo shows 9.5, and a later call with 3.0 shows 9.0, not 6.5.
        initBalance(balanceValue - promoValue)
    }

    fun removeCodePromoView() {
        invoiceCodePromoView.view.remove()
        // Restores the undiscounted constructor balance.
        initBalance(balanceValue)
    }

    fun initReductionRecyclerViews(reductionDetails: List<PRidePropositionReduction>, editable: Boolean = true) {
        // Reductions of any type other than PERCENTAGE or SUBSTRACTION fall into neither list and
        // are not shown.
        val discountsList = reductionDetails.filter { it.reduction.reductionType == PReduction.ReductionType.PERCENTAGE }
        val flatFaresList = reductionDetails.filter { it.reduction.reductionType == PReduction.ReductionType.SUBSTRACTION }

        // Example: two percentage entries and no subtractions fill the discounts list and remove
        // the flat-fares list. An empty input removes both lists.
        if (discountsList.isNotEmpty())
            initDiscountRecyclerView(discountsList, editable)
        else
            removeDiscountRecyclerView()

        if (flatFaresList.isNotEmpty())
            initFlatFareRecyclerView(flatFaresList, editable)
        else
            removeFlatFareRecyclerView()

    }

    /**
     * Has the same effect as calling both private remove helpers; a later
     * initReductionRecyclerViews call shows the lists again.
     */
    fun removeReductionRecyclerViews() {
        view.findViewById<RecyclerView>(R.id.recycler_invoice_discounts).remove()
        view.findViewById<RecyclerView>(R.id.recycler_invoice_flat_fares).remove()
    }
}
