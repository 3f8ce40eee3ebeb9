/*
 * Shows one applied promo code as a single invoice row. Construction inflates the invoice item
 * layout, replaces whatever the parent held with it, fills the title and amount, and wires the
 * remove button. The amount shown is the promo value with a minus sign in front. A tap on remove
 * hands that same value back to the delegate.
 */
package io.ralbetia.padamvx.payment.payride.invoice.views.promocode

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.setUpperBoldText

class InvoicePromoCodeView(
    private val context: Context,
    private val parent: ViewGroup,
    private val codePromo: String,
    private val promoValue: Float,
    val listener: InvoiceCodePromoDelegate
) {

    /**
     * Inflated without attaching so the init block can clear the parent first. It sits above init
     * because Kotlin runs initializers in source order, so the view exists when init uses it.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.item_invoice, parent, false)

    init {
        // Clearing first keeps the parent at exactly one promo row, even when a new view is built
        // over an old one.
        parent.removeAllViews()
        parent.addView(view)

        initView(codePromo, promoValue)
    }

    private fun initView(codePromo: String, promoValue: Float) {
        initCodePromoTextView(codePromo)
        initReducedAmountTextView(promoValue)
        manageRemoveCodePromoButton(promoValue)
    }

    private fun initCodePromoTextView(codePromo: String) {
        view.findViewById<TextView>(R.id.tv_title).text = codePromo
        view.findViewById<TextView>(R.id.tv_title).setUpperBoldText()
    }

    private fun initReducedAmountTextView(promoValue: Float) {
        // A value of 2.5 reaches the formatter as the string "2.5", and the result gets a leading
        // minus.
        view.findViewById<TextView>(R.id.tv_amount).text =
            "-${Toolbox.formatPrice(promoValue.toString(), ParametersManager.getCurrency())}"
    }

    private fun manageRemoveCodePromoButton(promoValue: Float) {
        view.findViewById<ImageButton>(R.id.btn_remove).setOnClickListener {
            listener.onRemoveCodePromoClicked(promoValue)
        }
    }

}
