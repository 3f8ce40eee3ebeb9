/*
 * Fills one credit-card row from a PCreditCard. bindView writes the default flag, display name and
 * last four digits into child views found by id on parent. It wires a row click only when a
 * delegate was given. Callers drive the expand arrow separately through the public show and hide
 * methods.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes.creditcard.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonToggle
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewCard
import io.ralbetia.padamvx.R
import io.ralbetia.utils.disable
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class CreditCardVH constructor(
        val parent: View,
        private val card: PCreditCard,
        private val listener: CreditCardDelegate? = null
) {

    fun bindView() {
        initCardIsDefault(card.isDefault)
        // A null or empty card name falls back to the brand, so the row never shows a blank label.
        if (card.name.isNullOrEmpty()) initCardName(card.brand) else initCardName(card.name)
        initCardNumber(card.lastFour)
        listener?.let { manageOnClick() }
    }

    private fun initCardIsDefault(isDefault: Boolean) {
        // The toggle only mirrors isDefault: disabling it and clearing both focus flags keeps the
        // user from changing it here.
        parent.findViewById<PUIButtonToggle>(R.id.check_favorite).isChecked = isDefault
        parent.findViewById<PUIButtonToggle>(R.id.check_favorite).disable()
        parent.findViewById<PUIButtonToggle>(R.id.check_favorite).isFocusable = false
        parent.findViewById<PUIButtonToggle>(R.id.check_favorite).isFocusableInTouchMode = false
    }

    private fun initCardName(name: String) {
        parent.findViewById<PUITextviewCard>(R.id.tv_credit_card_name).text = name
    }

    private fun initCardNumber(lastFour: String) {
        // Wraps the digits in parentheses, e.g. lastFour "4242" displays as "(4242)".
        parent.findViewById<TextView>(R.id.tv_cb_number).text = "(" + lastFour + ")"
    }

    private fun manageOnClick() {
        // Only reached from bindView when listener is non-null, which is what the !! relies on.
        parent.setOnClickListener { listener!!.onCreditCardSelected(card) }
    }

    private fun initExpandableArrow() {
        hideExpandableArrow()
    }

    fun showExpandableArrow() {
        parent.findViewById<ImageView>(R.id.imageView_arrow_expand).show()
    }

    fun hideExpandableArrow() {
        parent.findViewById<ImageView>(R.id.imageView_arrow_expand).remove()
    }
}
