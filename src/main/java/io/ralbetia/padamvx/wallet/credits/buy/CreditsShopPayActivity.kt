/*
 * Lets the user pay by card for a credits pack and then records the purchase. On creation it
 * fetches the customer's wallet behind a loading dialog. Only when that succeeds does initView
 * read the pack from the intent and build the invoice, the card-only payment mode picker, the pay
 * button and the payment info block. Tapping pay charges the selected payment mode. The
 * PaymentParams it returns go to the credits purchase call, which updates the stored credit
 * balance and then calls deepFinish. The app-wide payment provider gets this activity as context
 * and receives the activity results it forwards.
 */
package io.ralbetia.padamvx.wallet.credits.buy

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PWallet
import io.ralbetia.models.frontend.payment.CreditsPack
import io.ralbetia.models.frontend.payment.PaymentParams
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.deepFinish
import io.ralbetia.padamvx.payment.payride.invoice.views.InvoiceView
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentMode
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentModeViewDelegate
import io.ralbetia.padamvx.payment.payride.paymentmodes.views.PaymentModesView
import io.ralbetia.padamvx.utils.views.payment.PaymentInfoView
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.formatPriceWithCents
import io.ralbetia.utils.show
import kotlinx.android.synthetic.main.activity_pay.*
import kotlinx.android.synthetic.main.view_credits_invoice.view.*

class CreditsShopPayActivity : ActivityNode(), PaymentModeViewDelegate {

    override val name: String = "Activity_SHOP_CREDITS_PAY"

    private var paymentModesView: PaymentModesView? = null
    // Set only in initView, after the wallet has loaded, so reading it earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var creditPackToBuy: CreditsPack

    companion object {
        /**
         * Key inside the serialized HashMap stored under the "extra-hashmap" intent extra, not a
         * direct intent extra key.
         */
        private const val EXTRA_CREDITS_PACK = "extra-credits-pack"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        getWalletData()

        // The payment provider is shared app-wide, so it is pointed at this activity; its results
        // come back through onActivityResult.
        App.appPaymentProvider.setContext(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only requestCode and data reach the provider; resultCode is not passed on.
        App.appPaymentProvider.onActivityResult(requestCode, data)
    }

    private fun initView(wallet: PWallet) {
        block_payment_mode_selection.show()
        // Both casts are unchecked, so a missing map or a wrong value type throws here instead of
        // showing an error.
        val extras = intent.getSerializableExtra("extra-hashmap")
        val data = extras as HashMap<*, *>
        creditPackToBuy = data[EXTRA_CREDITS_PACK] as CreditsPack
        initPaymentInfo()
        initBlockPaymentMode(wallet)
        initPayButton(creditPackToBuy)
        showPaymentInfo()
    }

    private fun initPaymentInfo() {
        // Init invoice with credits pack
        InvoiceView(this, block_invoice, creditPackToBuy.price.toDouble())
            .view.findViewById<LinearLayout>(R.id.block_invoice_informations)
            .apply {
                val creditsViewLayout = LayoutInflater.from(this@CreditsShopPayActivity).inflate(
                    R.layout.view_credits_invoice,
                    this,
                    false
                )
                // Drops the invoice's default lines so the only row left is the credits one, which
                // was inflated with attachToRoot false and is added here.
                removeAllViews()
                addView(creditsViewLayout)
                with(creditsViewLayout) {
                    tv_credits_value.text = getString(R.string.LABEL_NUMBER_CREDITS).format(creditPackToBuy.value)
                    // Shows the raw integer price followed by the currency, while the pay button
                    // formats it through Toolbox.formatPrice.
                    tv_credits_price.text = "${creditPackToBuy.price} ${ParametersManager.getCurrency()}"
                }
            }
    }

    private fun initBlockPaymentMode(wallet: PWallet) {
        // This activity is the listener, but onSelectedPaymentMode does nothing, so the pay button
        // reads selectedPaymentMode when it is clicked.
        this.paymentModesView = PaymentModesView(
            context = this,
            parent = block_choose_payment_mode,
            wallet = wallet,
            provider = App.appPaymentProvider,
            listener = this,
            isCreditCardOnly = true
        )
    }

    private fun initPayButton(creditsPack: CreditsPack) {
        val price = Toolbox.formatPrice(creditsPack.price.toString(), ParametersManager.getCurrency())
        val text = getString(R.string.ACTION_PAY_CB).format(price)
        btn_pay.show()
        updatePayButtonText(text)
        manageOnClickPayButton(creditsPack.value, creditsPack.price)
    }

    private fun showPaymentInfo() {
        block_payment_info_text.show()
        PaymentInfoView(this, block_payment_info_text)
    }

    private fun updatePayButtonText(text: String) {
        btn_pay.text = text
    }

    private fun manageOnClickPayButton(value: Int, price: Int) =
        btn_pay.setOnClickListener { v: View? ->
            val pdLoading = Toolbox.showLoadingDialog(this)
            // If no payment mode is selected, nothing is paid and the loading dialog shown above
            // is closed again.
            if (paymentModesView?.selectedPaymentMode == null) pdLoading.dismiss()
            // With no selected mode, the safe calls skip payment entirely. Otherwise the Int price
            // is formatted with cents, and a successful charge's PaymentParams are passed to
            // purchaseCredits.
            paymentModesView?.selectedPaymentMode?.pay(
                price.formatPriceWithCents(),
                { paymentParams: PaymentParams ->
                    pdLoading.dismiss()
                    purchaseCredits(
                        value = value,
                        price = price,
                        paymentParams = paymentParams
                    )
                },
                { _: String?, error: String ->
                    pdLoading.dismiss()
                    Toolbox.showErrorDialog(this, error, null, getString(R.string.ACTION_OK))
                }
            )
        }

    fun purchaseCredits(value: Int, price: Int, paymentParams: PaymentParams) {
        val pdLoading = Toolbox.showLoadingDialog(this)
        // The API takes floats, so a pack of 10 credits priced 8 is sent as 10.0 and 8.0.
        Ralbetia.api.purchaseCredits(value.toFloat(),
            price.toFloat(),
            paymentParams,
            { wallet: PWallet, _: String? ->
                Ralbetia.walletTool.updateCreditWalletAmount(wallet.creditBalance)
                pdLoading.dismiss()
                Toolbox.showSuccessSnackBar(this, getString(R.string.FLOW_HELPER_ADD_CREDITS))
                deepFinish()
            },
            { error: String, _: Int ->
                pdLoading.dismiss()
                Toolbox.showErrorDialog(this, error, null, getString(R.string.ACTION_OK))
            })
    }

    override fun onSelectedPaymentMode(mode: PaymentMode) {}

    private fun getWalletData() {
        val pdLoading = Toolbox.showLoadingDialog(this)
        Ralbetia.walletTool.getCustomerWallet(
            App.appPaymentProvider,
            { wallet: PWallet ->
                pdLoading.dismiss()
                initView(wallet)
            },
            { message: String, _: Int ->
                pdLoading.dismiss()
                // Without a wallet nothing can be built, so cancelling the error dialog closes the
                // activity.
                Toolbox.showErrorDialog(this, message, null, getString(R.string.ACTION_OK), cancel = { finish() })
            })
    }
}
