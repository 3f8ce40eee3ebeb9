/*
 * Shows the customer's wallet screen. On each resume it fetches the wallet through
 * Ralbetia.walletTool, unless onboard-only payment is enabled. It then reveals and fills the
 * credits and credit card blocks that the territory's payment features enable. Separately, the
 * first reduction of the current customer fills the pass block. The fragment is the delegate for
 * both wallet views and turns their button clicks into navigation to the add-card, manage-card and
 * shop-credits pages.
 */
package io.ralbetia.padamvx.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.backend.PReduction
import io.ralbetia.models.backend.PWallet
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.wallet.creditcard.CreditCardWalletDelegate
import io.ralbetia.padamvx.wallet.creditcard.CreditCardWalletView
import io.ralbetia.padamvx.wallet.credits.CreditWalletView
import io.ralbetia.padamvx.wallet.credits.CreditsWalletDelegate
import io.ralbetia.padamvx.wallet.pass.PassWalletView
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.show

class WalletFragment : NewInstanceFragment(), CreditCardWalletDelegate, CreditsWalletDelegate {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The payment provider gets the host activity before the layout exists, so it is already
        // set when onResume fetches the wallet; the cast throws if the host is not a
        // ComponentActivity.
        App.appPaymentProvider.setContext(requireActivity() as ComponentActivity)
        return inflater.inflate(R.layout.fragment_wallet, container, false)
    }

    /**
     * Runs on every resume, so coming back from the add, manage or shop pages fetches the wallet
     * again and rebuilds the blocks with fresh data.
     */
    override fun onResume() {
        super.onResume()
        if (!ParametersManager.isOnlyOnboardPaymentEnabled()) {
            getWalletInfo()
        }
        // The cast fails if the current user is not a PCustomer.
        val user = Ralbetia.user as PCustomer
        val reductions = user.reductions
        if (!reductions.isNullOrEmpty()) {
            initSpecialPassView(reductions)
        }
    }

    private fun getWalletInfo() {
        val loadingDialog = Toolbox.showLoadingDialog(requireActivity())
        // Both callbacks dismiss the loading dialog first; on error, cancelling the error dialog
        // leaves the screen through onBackPressed.
        Ralbetia.walletTool.getCustomerWallet(App.appPaymentProvider, { wallet ->
            loadingDialog.dismiss()
            initView(wallet)
        }, { error, _ ->
            loadingDialog.dismiss()
            Toolbox.showErrorDialog(requireActivity(), error, negativeButtonText = getString(R.string.ACTION_OK), cancel = { requireActivity().onBackPressed() })
        })
    }

    private fun initView(wallet: PWallet?) {
        // A null wallet leaves the credits and credit card blocks untouched.
        if (wallet != null) {
            initWalletModeViews(wallet)
        }
    }

    private fun initWalletModeViews(wallet: PWallet) {
        val paymentFeatures = ParametersManager.currentTerritoryParams.paymentFeatures

        if (paymentFeatures.credit.isEnable)
            initCreditView(wallet.creditBalance)

        if (paymentFeatures.creditCard.isEnable)
            initCreditCardView(wallet.creditcards)
    }

    private fun initCreditCardView(creditCards: List<PCreditCard>) {
        requireView().findViewById<ConstraintLayout>(R.id.block_credit_card).show()
        CreditCardWalletView(requireActivity(), requireView().findViewById<ConstraintLayout>(R.id.block_credit_card), creditCards, this)
    }

    private fun initCreditView(balance: Double) {
        requireView().findViewById<ConstraintLayout>(R.id.block_credits).show()
        CreditWalletView(requireActivity(), requireView().findViewById<ConstraintLayout>(R.id.block_credits), balance, this)
    }

    private fun initSpecialPassView(concessionaryPass: List<PReduction>) {
        requireView().findViewById<ConstraintLayout>(R.id.block_pass).show()
        // Only the first reduction is shown; onResume calls this only with a non-empty list, so
        // first() cannot throw.
        PassWalletView(requireActivity(), requireView().findViewById<ConstraintLayout>(R.id.block_pass), concessionaryPass.first().name, concessionaryPass.first().externalIdentifier)
    }

    override fun onAddCreditCardClicked() {
        navigateTo(Nodes.addCBPage)
    }

    override fun onManageCreditCardClicked() {
        navigateTo(Nodes.manageCBPage)
    }

    /**
     * fieldTag is not used; every buy request opens the same page.
     */
    override fun onBuyCreditsClicked(fieldTag: String) {
        navigateTo(Nodes.shopCreditsPage)
    }
}
