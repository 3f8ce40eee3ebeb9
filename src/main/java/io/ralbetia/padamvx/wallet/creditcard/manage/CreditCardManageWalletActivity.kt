/*
 * Loads the customer's wallet through Ralbetia.walletTool using App.appPaymentProvider and lists
 * its credit cards in a vertical RecyclerView, finishing the screen when the wallet has no cards.
 * The activity is the CreditCardWalletDelegate for every row, so set-default and delete requests
 * from the rows come back here. Each request goes to the payment provider behind a loading dialog
 * and, on success, calls getWalletInfo again, which rebuilds the list from fresh wallet data.
 * onCreate sets the provider's context before the first fetch, and activity results are passed on
 * to the provider.
 */
package io.ralbetia.padamvx.wallet.creditcard.manage

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.models.backend.PWallet
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.wallet.creditcard.CreditCardWalletDelegate
import io.ralbetia.utils.Toolbox

class CreditCardManageWalletActivity : ActivityNode(), CreditCardWalletDelegate {

    override val name: String
        get() = "Activity_MANAGE_CB"

    // ---- Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_manage_card)

        // The provider gets this activity as its context before any wallet call is made through
        // it.
        App.appPaymentProvider.setContext(this)
        getWalletInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and data reach the provider; resultCode is not passed on.
        App.appPaymentProvider.onActivityResult(requestCode, data)
    }

    // ---- Wallet
    fun getWalletInfo() {
        val progress = Toolbox.showLoadingDialog(this)
        Ralbetia.walletTool.getCustomerWallet(App.appPaymentProvider,{
            progress.dismiss()
            // An empty wallet closes the screen instead of showing an empty list, for example
            // after the last card is deleted.
            if (it.creditcards.isEmpty()) {
                this.finish()
            } else {
                initView(it)
            }
        }, { error, _ ->
            progress.dismiss()
            progress.dismiss()
            // Cancelling the error dialog leaves the screen through back navigation.
            Toolbox.showErrorDialog(this, error, null, getString(R.string.ACTION_OK), cancel = { onBackPressed() })
        })
    }

    fun initView(model: PWallet?) {
        if (model == null) return
        initCreditCardRecycler(model.creditcards)
    }

    private fun initCreditCardRecycler(creditCards: List<PCreditCard>) {
        // Each reload sets a new layout manager and a new adapter, so the list is rebuilt from the
        // latest wallet rather than updated in place.
        findViewById<RecyclerView>(R.id.recycler_payment_cards).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_payment_cards).adapter = CreditCardManageWalletAdapter(this, creditCards, this)
    }

    // ---- Interaction
    override fun onCreditCardSetToDefault(card: PCreditCard) {
        super.onCreditCardSetToDefault(card)
        val progress = Toolbox.showLoadingDialog(this)
        App.appPaymentProvider.setDefaultCard(card.id, {
            progress.dismiss()
            // A snack bar appears only when the provider returns a non-null message.
            it?.let { Toolbox.showSuccessSnackBar(this, it) }
            // The reload re-binds the rows, so each toggle matches the wallet's new isDefault
            // values.
            getWalletInfo()
        }, { error, _ ->
            progress.dismiss()
            error?.let { Toolbox.showErrorDialog(this, it, null, getString(R.string.ACTION_OK)) }
        })
    }

    override fun onDeleteCreditCardClicked(card: PCreditCard) {
        super.onDeleteCreditCardClicked(card)
        // The card is deleted only through the callback passed here, which calls
        // manageCardDeletion.
        Toolbox.showSimpleCustomDialog(this,
            getString(R.string.TEXT_DELETE_CARD),
            null,
            getString(R.string.ACTION_DELETE),
            getString(R.string.ACTION_CANCEL),
            { manageCardDeletion(card) })
    }

    private fun manageCardDeletion(card: PCreditCard) {
        val progress = Toolbox.showLoadingDialog(this)
        App.appPaymentProvider.deleteCard(card.id, {
            progress.dismiss()
            it?.let { Toolbox.showSuccessSnackBar(this, it) }
            // If the deleted card was the last one, this reload finds an empty wallet and closes
            // the screen.
            getWalletInfo()
        }, { _, error ->
            progress.dismiss()
            error?.let { Toolbox.showErrorDialog(this, it, null, getString(R.string.ACTION_OK)) }

        })
    }
}
