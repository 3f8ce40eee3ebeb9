/*
 * Offers the user's credit balance as a payment mode. setupView builds a CreditWalletView from the
 * wallet's balance, with the title and referral button hidden. pay deducts the fare from the
 * shared wallet tool's balance, then reports success with the credit payment params.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes.credits

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

import io.ralbetia.core.Ralbetia
import io.ralbetia.interfaces.PaymentProvider
import io.ralbetia.models.backend.PWallet
import io.ralbetia.models.frontend.payment.PaymentParams
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentMode
import io.ralbetia.padamvx.wallet.credits.CreditWalletView
import io.ralbetia.padamvx.wallet.credits.CreditsWalletDelegate
import io.ralbetia.utils.unformatPriceWithCents

class CreditsPaymentMode(
        private val context: Context,
        private val wallet: PWallet?,
        private val provider: PaymentProvider,
        private val listener: CreditsWalletDelegate
) : PaymentMode {

    private var creditsBalanceView: CreditWalletView? = null
    override lateinit var view: View
    override var name: String = context.getString(R.string.LABEL_CREDITS)
    override var icon: Drawable? = context.getDrawable(R.drawable.ic_credit)
    override var tag: String = context.getString(R.string.CREDITS)
    private var paymentParams: PaymentParams = SimplePaymentParams.credit

    override fun pay(amount: Int, success: (PaymentParams) -> Unit, failure: (error: String, title: String) -> Unit) {
        // unformatPriceWithCents converts the Int amount before it is subtracted, and walletTool
        // receives the new balance; this method does not call failure.
        Ralbetia.walletTool.updateCreditWalletAmount(Ralbetia.walletTool.creditBalance - amount.unformatPriceWithCents())
        success.invoke(paymentParams)
    }

    override fun setupView(parent: ViewGroup) {
        // view is assigned only when a wallet exists; reading the lateinit view after setupView
        // with a null wallet throws UninitializedPropertyAccessException.
        wallet?.let {
            creditsBalanceView = CreditWalletView(context, parent, it.creditBalance, listener)
            creditsBalanceView!!.hideTitle()
            creditsBalanceView!!.hideReferralButton()
            view = creditsBalanceView!!.view
        }
    }
}
