/*
 * Fills one credit card row with the brand icon, a display name, a read-only default toggle, the
 * brand with its last four digits, and the expiry label. bindView funnels into initView, which
 * sets every field on each bind, so a recycled row keeps nothing from its previous card.
 */
package io.ralbetia.padamvx.wallet.creditcard

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonToggle
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.creditcard.CreditCardType
import io.ralbetia.utils.disable
import io.ralbetia.utils.upperCaseFirstLetter

class CreditCardWalletVH(private val context: Context, private val parent: View) : RecyclerView.ViewHolder(parent) {

    fun bindView(card: PCreditCard) {
        initView(card)
    }

    private fun initView(creditCard: PCreditCard) {
        initImageCardType(creditCard.brand)
        initCardName(creditCard)
        initCardDefault(creditCard.isDefault)
        initCardNumber(creditCard.brand, creditCard.lastFour)
        initCardExpirationDate(creditCard.getExpiratedDateFormatted())
    }

    private fun initImageCardType(cardBrand: String) {
        // Takes the first CreditCardType whose brand equals the card's brand exactly; an unknown
        // brand shows no icon.
        val creditCardType = CreditCardType.values().firstOrNull { it.brand == cardBrand }
        // Passing null clears any icon left over from a recycled row.
        parent.findViewById<ImageView>(R.id.image_credit_card_type).setImageDrawable(creditCardType?.let { context.getDrawable(it.icon) })
    }

    private fun initCardName(creditCard: PCreditCard) {
        // A null or empty name falls back to the brand passed through upperCaseFirstLetter.
        if (creditCard.name.isNullOrEmpty()) {
            parent.findViewById<TextView>(R.id.tv_credit_card_name).text = creditCard.brand.upperCaseFirstLetter()
        } else {
            parent.findViewById<TextView>(R.id.tv_credit_card_name).text = creditCard.name
        }
        // Bold 18sp styling is applied in code on each bind, on top of whatever the layout sets.
        parent.findViewById<TextView>(R.id.tv_credit_card_name).typeface = Typeface.DEFAULT_BOLD
        parent.findViewById<TextView>(R.id.tv_credit_card_name).textSize = 18f
        parent.findViewById<TextView>(R.id.tv_credit_card_name).setTextColor(ContextCompat.getColor(context, R.color.colorText))
    }

    private fun initCardDefault(isDefault: Boolean) {
        // The toggle is disabled so it only displays which card is the default; this row never
        // changes it.
        parent.findViewById<PUIButtonToggle>(R.id.check_favorite).disable()
        parent.findViewById<PUIButtonToggle>(R.id.check_favorite).isChecked = isDefault
    }

    private fun initCardNumber(cardBrand: String, cardNumber: String) {
        // For brand "visa" and lastFour "4242" this shows "visa (4242)"; the next line sets 16sp.
        parent.findViewById<TextView>(R.id.tv_credit_card_type).text = "$cardBrand ($cardNumber)"
        parent.findViewById<TextView>(R.id.tv_credit_card_type).textSize = 16f
    }

    private fun initCardExpirationDate(expiratedDate: String) {
        // Shows the LABEL_EXPIRE_AT string, a space, then the text from getExpiratedDateFormatted.
        parent.findViewById<TextView>(R.id.tv_expiration_date).text = "${context.getString(R.string.LABEL_EXPIRE_AT)} $expiratedDate"
    }
}
