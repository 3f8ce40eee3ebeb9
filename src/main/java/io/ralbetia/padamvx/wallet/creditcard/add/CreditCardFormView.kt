/*
 * Builds the card-entry form inside a given container and keeps a PaymentCard in step with what
 * the user types. Construction inflates the layout, replaces the container's children with it, and
 * hands the number, expiry and CVV fields to a CreditCardFormManager that the screen uses for
 * validation. Three TextWatchers copy each field's text into newCard after every edit, so the card
 * always mirrors the current field contents. The card's name is left empty for the caller to set.
 * Labels, hints and the default card icon are applied first, and the manager's manageFields is
 * called last.
 */
package io.ralbetia.padamvx.wallet.creditcard.add

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import io.ralbetia.models.frontend.payment.PaymentCard
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.creditcard.CreditCardFormManager

/**
 * The given context supplies the strings, while the layout is inflated from the parent's own
 * context.
 */
class CreditCardFormView(private val context: Context, parent: ViewGroup) {

    val view: View
    val newCard: PaymentCard
    var formManager: CreditCardFormManager

    init {
        // attachToRoot is false so that the view is added explicitly, after the container has been
        // cleared.
        view = LayoutInflater.from(parent.context).inflate(R.layout.view_add_credit_card, parent, false)
        // All fields start as empty strings, so any field the user never touches is still empty
        // when the card is sent.
        newCard = PaymentCard(name = "", number = "", expiration = "", securityCode = "")
        // Clearing first means the container only ever shows this form, even if the form is built
        // again on the same parent.
        parent.removeAllViews()
        parent.addView(view)
        val etCreditCard = view.findViewById<EditText>(R.id.editText_credit_card_field)
        val etExpirationDate = view.findViewById<EditText>(R.id.editText_expiration_code_field)
        val etCvv = view.findViewById<EditText>(R.id.editText_cvv_code_field)
        // The manager gets the same EditText instances that the watchers below observe.
        formManager = CreditCardFormManager(context, etCreditCard, etExpirationDate, etCvv)
        initView()
    }

    private fun initView() {
        initCardNumberText()
        manageCardNumberChange()
        initExpirationCodeText()
        manageExpirationCodeChange()
        initCvvText()
        manageCVVChange()
        // Runs after this class's watchers are registered, so on each field they are added before
        // anything the manager attaches.
        formManager.manageFields()
    }

    private fun initCardNumberText() {
        view.findViewById<TextView>(R.id.tv_credit_card_title).text = context.getString(R.string.LABEL_CARD_NUMBER)
        view.findViewById<EditText>(R.id.editText_credit_card_field).hint =
            context.getString(R.string.PLACEHOLDER_CARD_NUMBER)
        setCardIcon(R.drawable.ic_card_default)
    }

    private fun setCardIcon(icon: Int) {
        val leftDrawable = view.findViewById<EditText>(R.id.editText_credit_card_field)
        // Only the start drawable is set; the zeros mean no drawable on the top, end and bottom.
        leftDrawable.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        // The gap between the icon and the text uses the WheelMargins dimension, converted to
        // whole pixels.
        val drawablePadding = view.context.resources.getDimensionPixelSize(R.dimen.WheelMargins)
        view.findViewById<EditText>(R.id.editText_credit_card_field).compoundDrawablePadding = drawablePadding
    }

    private fun manageCardNumberChange() {
        val editText = view.findViewById<EditText>(R.id.editText_credit_card_field)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The whole current text replaces the number on every edit, so deletions show up
                // in the card as well.
                newCard.number = s.toString()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                // No action needed
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // No action needed
            }
        })
    }

    private fun initExpirationCodeText() {
        view.findViewById<TextView>(R.id.tv_expiration_code_title).text = context.getString(R.string.LABEL_EXPIRY_DATE)
        view.findViewById<EditText>(R.id.editText_expiration_code_field).hint =
            context.getString(R.string.PLACEHOLDER_EXPIRACY_DATE)
    }

    private fun manageExpirationCodeChange() {
        val editText = view.findViewById<EditText>(R.id.editText_expiration_code_field)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Same pattern as the number: the expiry is overwritten with the full field text
                // after each change.
                newCard.expiration = s.toString()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                // No action needed
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // No action needed
            }
        })
    }

    private fun initCvvText() {
        view.findViewById<TextView>(R.id.tv_cvv_code_title).text = context.getString(R.string.LABEL_CVV)
        view.findViewById<EditText>(R.id.editText_cvv_code_field).hint =
            context.getString(R.string.PLACEHOLDER_CVV)
    }

    private fun manageCVVChange() {
        val editText = view.findViewById<EditText>(R.id.editText_cvv_code_field)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The CVV is stored exactly as typed, so newCard holds what the field currently
                // shows.
                newCard.securityCode = s.toString()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                // No action needed
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // No action needed
            }
        })
    }
}
