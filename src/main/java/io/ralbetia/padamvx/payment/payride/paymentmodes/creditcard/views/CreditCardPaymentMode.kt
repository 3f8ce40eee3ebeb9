/*
 * Shows the credit card payment option, either as a picker over the wallet's saved cards or as a
 * form for a new card, and charges through the PaymentProvider with whichever is active. setupView
 * must run first, because it inflates view and, through initView, creates the adapter or the form
 * that pay and onCreditCardSelected rely on. Once the form exists, newCreditCardFormView stays
 * set, so later payments use the form. Picks from the adapter come back through
 * onCreditCardSelected and go, with button and checkbox events, to the optional listener.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes.creditcard.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.interfaces.PaymentProvider
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.models.backend.PWallet
import io.ralbetia.models.frontend.payment.PaymentCard
import io.ralbetia.models.frontend.payment.PaymentParams
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonSecondaryOutlined
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentMode
import io.ralbetia.padamvx.wallet.creditcard.add.CreditCardFormView
import io.ralbetia.utils.disable
import io.ralbetia.utils.hide
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag

class CreditCardPaymentMode(
    private val context: Context,
    private val wallet: PWallet?,
    private val provider: PaymentProvider,
    private val listener: CreditCardPaymentModeDelegate? = null
) : PaymentMode, CreditCardDelegate {

    private lateinit var creditCardAdapter: CreditCardAdapter
    /**
     * Null until the new-card form is first shown; whether it is set decides which branch pay
     * takes.
     */
    private var newCreditCardFormView: CreditCardFormView? = null

    override lateinit var view: View
    override var name: String = context.getString(R.string.LABEL_CB)
    override var icon: Drawable? = context.getDrawable(R.drawable.ic_cb)
    override var tag: String = context.getString(R.string.CREDIT_CARD)

    override fun pay(amount: Int, success: (PaymentParams) -> Unit, failure: (String, String) -> Unit) {
        if (newCreditCardFormView == null) {
            // Pays with the id of the card currently shown as the adapter's group.
            provider.pay(amount, creditCardAdapter.selectedCreditCards.id, success, failure)
        } else {
            // Fields are validated first, and the provider is called only if checkFields accepts
            // them; otherwise its reason and message go to failure. If formManager is null,
            // neither callback runs.
            newCreditCardFormView?.formManager?.checkFields({ numberCard, month, year, cvv ->
                val card = PaymentCard(numberCard, month + year, cvv)
                // Passed to the provider as the flag for keeping the new card.
                val shouldSaveCreditCard = view.findViewById<AppCompatCheckBox>(R.id.check_save_card).isChecked
                provider.pay(amount, card, shouldSaveCreditCard, success, failure)
            }, { reason, message -> failure(reason, message) })
        }
    }

    override fun onCreditCardSelected(card: PCreditCard) {
        // The adapter must rebuild its children before notifyDataSetChanged redraws them.
        // Collapsing group 0, the only group, then closes the list after the pick.
        creditCardAdapter.changeSelectedCreditCard(card)
        creditCardAdapter.notifyDataSetChanged()
        view.findViewById<ExpandableListView>(R.id.selector_credit_card).collapseGroup(0)
        listener?.onCreditCardSelected(card)
    }

    override fun setupView(parent: ViewGroup) {
        view = LayoutInflater.from(context).inflate(R.layout.view_payment_mode_credit_card, parent, false)
        // The view is inflated without being attached, then becomes the parent's only child.
        parent.removeAllViews()
        parent.addView(view)
        // initView reads view, so it has to run after view is set.
        initView()
    }

    private fun initView() {
        // With a null wallet the new-card form is shown.
        wallet?.let {
            when {
                it.creditcards.isEmpty() -> {
                    initNewCreditCardForm()
                }
                else -> {
                    initCreditCardSelection(it.creditcards)
                }
            }
        } ?: initNewCreditCardForm()
    }

    private fun initCreditCardSelection(creditCards: List<PCreditCard>) {
        showCreditCardSelection()
        // Takes the first card marked as default, or the first card if none is marked.
        val defaultCard = creditCards.firstOrNull { it.isDefault } ?: creditCards[0]
        // The adapter reports picks back to this object through CreditCardDelegate.
        creditCardAdapter = CreditCardAdapter(context, defaultCard, creditCards, this)
        view.findViewById<ExpandableListView>(R.id.selector_credit_card).setAdapter(creditCardAdapter)
        // Sizes 0 and 2 only adjust visibility; larger lists keep the selector shown and set up
        // the use-another-card button.
        when (creditCards.size) {
            0 -> {
                initNewCreditCardForm()
            }
            1 -> {
                showCreditCardSelection()
                initUseNewCardButton()
                manageUseNewCardButton()
                // With a single card there is nothing else to choose, so the selector is disabled
                // and its group indicator removed.
                view.findViewById<ExpandableListView>(R.id.selector_credit_card).disable()
                view.findViewById<ExpandableListView>(R.id.selector_credit_card).setGroupIndicator(null)
            }
            2 -> {
                showCreditCardSelection()
                // With two cards the use-another-card button gets remove() and no label or click
                // handler.
                view.findViewById<PUIButtonSecondaryOutlined>(R.id.btn_use_another_card).remove()
            }
            else -> {
                initUseNewCardButton()
            }
        }
    }

    private fun initNewCreditCardForm() {
        showNewCreditCardForm()
        // A new form object is created on every call, replacing any earlier one, and is bound to
        // block_new_credit_card.
        newCreditCardFormView = CreditCardFormView(context, view.findViewById<LinearLayout>(R.id.block_new_credit_card))
        view.findViewById<AppCompatCheckBox>(R.id.check_save_card).text = context.getString(R.string.ACTION_SAVE_CARD)
        manageCheckSaveCardChange()
    }

    private fun manageCheckSaveCardChange() {
        view.findViewById<AppCompatCheckBox>(R.id.check_save_card).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Only checking the box notifies the listener; unchecking it sends nothing.
                listener?.onRegisterCardSelected(view.findViewById<AppCompatCheckBox>(R.id.check_save_card).stringTag())
            }
        }
    }

    private fun initUseNewCardButton() {
        view.findViewById<PUIButtonSecondaryOutlined>(R.id.btn_use_another_card).text = context.getString(R.string.ACTION_ADD_CB)
        manageUseNewCardButton()
    }

    private fun manageUseNewCardButton() {
        view.findViewById<PUIButtonSecondaryOutlined>(R.id.btn_use_another_card).setOnClickListener {
            // Switches to the new-card form, which also makes later pay calls go through it.
            initNewCreditCardForm()
            listener?.onUseAnotherCardSelected(it.stringTag())
        }
    }

    /**
     * Shows the form and the save-card block and hides the picker and its button;
     * showCreditCardSelection does the reverse.
     */
    private fun showNewCreditCardForm() {
        view.findViewById<LinearLayout>(R.id.block_new_credit_card).show()
        view.findViewById<ConstraintLayout>(R.id.block_save_card).show()
        view.findViewById<ExpandableListView>(R.id.selector_credit_card).hide()
        view.findViewById<PUIButtonSecondaryOutlined>(R.id.btn_use_another_card).hide()
    }

    private fun showCreditCardSelection() {
        view.findViewById<ExpandableListView>(R.id.selector_credit_card).show()
        view.findViewById<PUIButtonSecondaryOutlined>(R.id.btn_use_another_card).show()
        view.findViewById<LinearLayout>(R.id.block_new_credit_card).hide()
        view.findViewById<ConstraintLayout>(R.id.block_save_card).hide()
    }
}
