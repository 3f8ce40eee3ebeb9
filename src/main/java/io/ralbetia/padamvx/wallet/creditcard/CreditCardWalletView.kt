/*
 * Builds the credit card block of a wallet screen inside a given container, replacing whatever the
 * container held. All setup runs from the constructor, and the card list decides what is visible.
 * Clicks on the manage and add buttons are passed to the delegate, which reacts to them.
 */
package io.ralbetia.padamvx.wallet.creditcard

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.hide
import io.ralbetia.utils.remove
import io.ralbetia.utils.setUpperBoldText
import io.ralbetia.utils.show
import kotlinx.android.synthetic.main.view_credit_card_wallet.view.*

class CreditCardWalletView(
    private val context: Context,
    parent: ViewGroup,
    creditCards: List<PCreditCard>,
    private val listener: CreditCardWalletDelegate
) {

    // Inflated with attachToRoot set to false so that init can first clear the parent and then add
    // this view itself.
    private val view = LayoutInflater.from(context).inflate(R.layout.view_credit_card_wallet, parent, false)

    init {
        // Clearing first leaves this view as the parent's only child.
        parent.removeAllViews()
        parent.addView(view)
        initView(creditCards)
    }

    // Order matters: initAddCBButton runs after initSeparateLines and sets separator_action again,
    // so its choice is the one that stays.
    private fun initView(creditCards: List<PCreditCard>) {
        // Credit card block
        initBlockTitle()
        initManageCbButton(creditCards)
        initCreditCardIcon()
        initSeparateLines(creditCards)
        initBlockCreditCardContent(creditCards)
        initAddCBButton(creditCards)
    }

    private fun initBlockTitle() {

        view.tv_credit_card_title.setText(context.getString(R.string.LABEL_CB))

        // Upper bold title
        view.tv_credit_card_title.setUpperBoldText()
    }

    private fun initManageCbButton(creditCards: List<PCreditCard>) {
        // The edit button and its click handler are set only when at least one card exists; with
        // an empty list the button is hidden and no listener is attached.
        if (creditCards.isNotEmpty()) {
            view.btn_manage_cb.show()
            view.btn_manage_cb.setText(context.getString(R.string.ACTION_EDIT))
            manageManageCBButton()

        } else {
            view.btn_manage_cb.hide()
        }
    }

    private fun initCreditCardIcon() {
        // Tint CB icon
        val drawable = Toolbox.tint(context, R.drawable.ic_cb, R.color.ralbetiaColor2TextGray)
        view.imaveView_cb.setImageDrawable(drawable)
    }

    private fun initSeparateLines(creditCards: List<PCreditCard>) {
        if (creditCards.isNotEmpty()) {
            view.separator_header.show()
            view.separator_action.show()
        } else {
            view.separator_header.hide()
            view.separator_action.hide()
        }
    }

    private fun manageManageCBButton() {
        view.btn_manage_cb.setOnClickListener {
            listener.onManageCreditCardClicked()
        }
    }


    private fun initBlockCreditCardContent(creditCards: List<PCreditCard>) {
        populateCreditCards(creditCards)
    }

    private fun populateCreditCards(creditCards: List<PCreditCard>) {
        // The layout manager is vertical and not reversed, so cards are listed top to bottom in
        // the order of the list.
        view.recycler_payment_cards.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view.recycler_payment_cards.adapter = CreditCardWalletAdapter(context, creditCards)
    }

    private fun initAddCBButton(creditCards: List<PCreditCard>) {
        // Only a list of exactly two cards drops the add block and its separator; with 0, 1 or 3
        // cards the add button is shown and wired to the delegate.
        if (creditCards.size == 2) {
            view.block_credit_card_actions.remove()
            view.separator_action.remove()
        } else {
            view.separator_action.show()
            view.block_credit_card_actions.show()
            view.btn_add_cb.setText(context.getString(R.string.ACTION_ADD_CB))
            manageAddCBButton()
        }
    }

    private fun manageAddCBButton() {
        view.btn_add_cb.setOnClickListener {
            listener.onAddCreditCardClicked()
        }
    }
}
