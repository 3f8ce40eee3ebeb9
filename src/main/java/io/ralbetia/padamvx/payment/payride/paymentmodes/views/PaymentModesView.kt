/*
 * Builds and runs a payment-mode picker inside a given container: the constructor inflates a
 * layout, puts it in place of whatever the container held, and fills it from the wallet and the
 * territory parameters. When there are several modes they appear in a three-column grid. Picking
 * one lets that mode fill the detail block and shrinks the list to a six-column strip, where
 * picking the same mode again brings the full grid back. Every selection goes through
 * onSelectedPaymentMode and is then passed on to the listener: a tap, a name chosen in advance, or
 * the automatic pick when only one mode exists.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.interfaces.PaymentProvider
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PWallet
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentMode
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentModeAdapter
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentModeSmallAdapter
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentModeViewDelegate
import io.ralbetia.padamvx.payment.payride.paymentmodes.creditcard.views.CreditCardPaymentMode
import io.ralbetia.padamvx.payment.payride.paymentmodes.creditcard.views.CreditCardPaymentModeDelegate
import io.ralbetia.padamvx.payment.payride.paymentmodes.credits.CreditsPaymentMode
import io.ralbetia.padamvx.payment.payride.paymentmodes.onboard.views.OnBoardPaymentMode
import io.ralbetia.padamvx.wallet.credits.CreditsWalletDelegate
import io.ralbetia.utils.hasMultipleItems
import io.ralbetia.utils.hide
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

/**
 * The view serves as the delegate of its own adapters, so taps come back here before reaching
 * listener. preSelectedPaymentModeName is used once and then cleared.
 */
class PaymentModesView(context: Context,
                       parent: ViewGroup,
                       private val wallet: PWallet?,
                       private val provider: PaymentProvider,
                       private val listener: PaymentModeViewDelegate,
                       private val creditCardListener: CreditCardPaymentModeDelegate? = null,
                       private val creditsListener: CreditsWalletDelegate? = null,
                       private val isCreditCardOnly: Boolean = false,
                       private var preSelectedPaymentModeName: String? = null
) : PaymentModeViewDelegate
{
    //<editor-fold desc="Variables">
    var isSmallView: Boolean = false
    // Set by initPaymentModesView during init, before any read, and built again each time the full
    // grid is restored.
    lateinit var paymentModes: List<PaymentMode>
    // Null until a mode is picked, and null again after a deselect in the small view. It is
    // compared with other modes by name.
    var selectedPaymentMode: PaymentMode? = null
    private val context: Context
    private val view: View
    //</editor-fold>

    init {
        this.context = context
        this.view = LayoutInflater.from(context).inflate(R.layout.view_payment_modes, parent, false)

        // Whatever parent held before is dropped, so the picker takes the whole container.
        parent.removeAllViews()
        parent.addView(this.view)

        // This runs inside the constructor, so with a single mode or a name chosen in advance the
        // listener is called before the constructor returns.
        initView()
    }

    override fun onSelectedPaymentMode(mode: PaymentMode)
    {
        initSmallOrNormalPaymentModesView(mode)

        // With one mode, initSmallPaymentModesView has just shown the strip; it is removed again
        // because a one-item strip offers no choice.
        if (!paymentModes.hasMultipleItems()) {
            hidePaymentModesRecyclerView()
        }

        listener.onSelectedPaymentMode(mode)
    }

    //<editor-fold desc="Layout">
    private fun initView() {
        initPaymentModesView()
        initPaymentModeTitle()
    }

    private fun initPaymentModeTitle()
    {

        val titleView = view.findViewById<TextView>(R.id.tv_choose_payment_mode)
        titleView.show()

        // Credit-card-only takes priority over the mode count. paymentModes is already filled at
        // this point because initView builds the list before the title.
        if (this@PaymentModesView.isCreditCardOnly) {
            view.findViewById<TextView>(R.id.tv_choose_payment_mode).text = context.getString(R.string.LABEL_CB)
        } else if (paymentModes.hasMultipleItems()) {
            view.findViewById<TextView>(R.id.tv_choose_payment_mode).text = context.getString(R.string.LABEL_CHOOSE_PAYMENT_MODE).toUpperCase()
        } else {
            // With zero or one mode the title is removed rather than given a label.
            val titleView2 = view.findViewById<TextView>(R.id.tv_choose_payment_mode)
            titleView2.remove()
        }
    }
    //</editor-fold>

    private fun initSmallOrNormalPaymentModesView(mode: PaymentMode)
    {
        // Selecting the already selected mode in the small view goes back to the full list
        if (isSmallView && selectedPaymentMode?.name == mode.name)
        {
            selectedPaymentMode = null

            val layout = view.findViewById<LinearLayout>(R.id.block_payment_mode_view)
            // initView then builds the list again from the current parameters, giving the
            // three-column grid with isSmallView back to false.
            layout.remove()

            initView()
        }
        else
        {
            selectedPaymentMode = mode

            val layout = view.findViewById<LinearLayout>(R.id.block_payment_mode_view)
            // The chosen mode fills the shared detail block itself. setupPaymentModeView then
            // shows the block again in case an earlier deselect took it away.
            mode.setupView(layout)
            setupPaymentModeView()

            initSmallPaymentModesView()
        }
    }

    private fun initPaymentModesView() {

        isSmallView = false

        paymentModes = getPaymentModeList()

        if (paymentModes.hasMultipleItems()) {
            // Three columns for the full picker; the small strip uses six.
            view.findViewById<RecyclerView>(R.id.recycler_payment_mode).layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
            view.findViewById<RecyclerView>(R.id.recycler_payment_mode).adapter = PaymentModeAdapter(context, paymentModes, this)

            if (preSelectedPaymentModeName != null) {
                // This runs before the title is set, so a mode chosen in advance goes straight to
                // the small strip.
                setPreSelectedPaymentMode(preSelectedPaymentModeName!!)
            }
        } else {
            view.findViewById<RecyclerView>(R.id.recycler_payment_mode).hide()
            // With zero or one mode the list is hidden and the only mode, if any, is selected at
            // once.
            paymentModes.firstOrNull()?.let { onSelectedPaymentMode(it) }
        }
    }

    private fun initSmallPaymentModesView() {

        isSmallView = true

        view.findViewById<RecyclerView>(R.id.recycler_payment_mode).show()
        view.findViewById<RecyclerView>(R.id.recycler_payment_mode).layoutManager = GridLayoutManager(context, 6, RecyclerView.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.recycler_payment_mode).adapter = PaymentModeSmallAdapter(context, selectedPaymentMode, paymentModes, this)
    }


    private fun setPreSelectedPaymentMode(paymentModeName: String) {
        // Matches on the exact mode name.
        val list : List<PaymentMode> = paymentModes.filter { it.name == paymentModeName }
        onSelectedPaymentMode(list[0])
        // Cleared so that building the grid again after a deselect doesn't force the same choice.
        this.preSelectedPaymentModeName = null
    }

    private fun setupPaymentModeView() {
        val layout = view.findViewById<LinearLayout>(R.id.block_payment_mode_view)
        layout.show()
    }

    //<editor-fold desc="Utils">
    private fun getPaymentModeList(): ArrayList<PaymentMode> {

        val list = ArrayList<PaymentMode>()
        list.clear()

        // Without a wallet only the on-board mode can appear. For example, a null wallet with
        // on-board enabled gives a one-item list, which is then picked at once.
        if (this.wallet != null)
        {
            if (ParametersManager.getCurrentTerritoryCreditCardParam().isEnable) {
                list.add(CreditCardPaymentMode(this.context, this.wallet, this.provider, this.creditCardListener))
            }

            // isCreditCardOnly keeps only the card mode. With all three parameters enabled, the
            // list is [card] instead of [card, credits, on-board].
            if (!isCreditCardOnly && ParametersManager.getCurrentTerritoryCreditParam().isEnable) {
                list.add(CreditsPaymentMode(this.context, this.wallet, this.provider, this.creditsListener!!))
            }
        }

        if (!isCreditCardOnly && ParametersManager.getCurrentTerritoryOnBoardParam().isEnable) {
            list.add(OnBoardPaymentMode(this.context))
        }

        return list
    }
    //</editor-fold>

    //<editor-fold desc="Utils">
    private fun hidePaymentModesRecyclerView() {
        // The strip is removed, not just hidden, so it takes no space beside the single mode's
        // detail block.
        val recycle = view.findViewById<RecyclerView>(R.id.recycler_payment_mode)
        recycle.remove()
    }
    //</editor-fold>
}
