/*
 * Screen for adding a payment card to the wallet. It places a CreditCardFormView in the card
 * container and sets up the labels. On Save it shows a loading dialog, validates through the
 * form's manager, then sends the card to App.appPaymentProvider. If the favorite box is checked, a
 * second chain fetches the customer wallet and marks a card as default before the screen closes.
 * Every failure path dismisses the loading dialog and shows an error dialog with an OK button,
 * leaving the screen open for another try.
 */
package io.ralbetia.padamvx.wallet.creditcard.add

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.utils.views.payment.PaymentInfoView
import io.ralbetia.utils.Toolbox
import kotlinx.android.synthetic.main.activity_wallet_add_card.*

class CreditCardAddWalletActivity : ActivityNode() {

    override val name = "Activity_ADD_CB"
    lateinit var creditCardFormView: CreditCardFormView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_add_card)
        // The provider gets this activity before any view is built, so the later add and
        // setDefaultCard calls run against it.
        App.appPaymentProvider.setContext(this)
        initView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and data are passed on to the provider; the result code is not
        // forwarded.
        App.appPaymentProvider.onActivityResult(requestCode, data)
    }

    private fun initView() {
        initEditCardName()
        initCardViewCb()
        initCheckFavorite()
        initSaveButton()
        manageSaveButton()
        initInfoPayment()
    }

    private fun initEditCardName() {
        edit_card_name.hint = getString(R.string.PLACEHOLDER_CREDIT_CARD_NAME)
    }

    private fun initCardViewCb() {
        // Must run before the save button can be clicked, because the click handler reads this
        // lateinit property.
        creditCardFormView = CreditCardFormView(this, cardview_cb)
    }

    private fun initCheckFavorite() {
        tv_favorite_cb.text = getString(R.string.LABEL_DEFAULT_CB)
    }

    private fun initSaveButton() {
        btn_save.text = getString(R.string.ACTION_SAVE)
    }

    private fun manageSaveButton() {
        btn_save.setOnClickListener {
            val loading = Toolbox.showLoadingDialog(this)
            // The first callback ignores its four values and only triggers the save with the same
            // loading dialog, which manageSaveCard then has to dismiss.
            creditCardFormView.formManager.checkFields(
                {  _, _, _, _ ->
                    manageSaveCard(loading)
                },
                { _, textError ->
                    loading.dismiss()
                    val okAction: String = getString(R.string.ACTION_OK)
                    Toolbox.showErrorDialog(this, textError, null, okAction)
                }
            )
        }
    }

    fun manageSaveCardAsDefault() {
        val loading = Toolbox.showLoadingDialog(this)
        // Opens its own loading dialog, since the one from the save flow was already dismissed
        // before this chain starts.
        Ralbetia.walletTool.getCustomerWallet(
            App.appPaymentProvider,
            { wallet ->
                App.appPaymentProvider.setDefaultCard(
                    wallet.creditcards.last().id,
                    { finish() },
                    { error, _ ->
                        loading.dismiss()
                        // With a null error the loading dialog is only dismissed, and the screen
                        // stays open without any message.
                        error?.let {
                            val okAction: String = getString(R.string.ACTION_OK)
                            Toolbox.showErrorDialog(this, error, null, okAction)
                        }
                    }
                )
            },
            { error, _ ->
                loading.dismiss()
                val okAction: String = getString(R.string.ACTION_OK)
                Toolbox.showErrorDialog(this, error, null, okAction)
            }
        )
    }

    fun manageSaveCard(loading: AlertDialog) {
        // The name field has no text watcher, so its text is copied into the card here, just
        // before sending.
        creditCardFormView.newCard.name = edit_card_name.editableText.toString()
        App.appPaymentProvider.add(
            creditCardFormView.newCard,
            {
                loading.dismiss()
                Toolbox.showSuccessSnackBar(this, getString(R.string.FLOW_HELPER_ADD_CB))
                // A checked box chains into the default-card flow, which finishes the screen
                // itself on success.
                if (check_favorite.isChecked) {
                    manageSaveCardAsDefault()
                } else {
                    finish()
                }
            },
            { error, _ ->
                loading.dismiss()
                val okAction: String = getString(R.string.ACTION_OK)
                Toolbox.showErrorDialog(this, error, null, okAction)
            }
        )
    }

    private fun initInfoPayment() {
        PaymentInfoView(this, block_walet_payment_info_text)
    }
}
