/*
 * Fills one card row with the name, brand with last four digits, brand icon, default toggle,
 * expiration text and delete button, all looked up under the row view. The toggle and the delete
 * button only notify the shared CreditCardWalletDelegate, which carries out the work, and the
 * holder changes no wallet data itself. Because bindView sets every value and listener again, a
 * recycled holder takes on the new card completely.
 */
package io.ralbetia.padamvx.wallet.creditcard.manage

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonSecondary
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonToggle
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.creditcard.CreditCardType
import io.ralbetia.padamvx.wallet.creditcard.CreditCardWalletDelegate
import io.ralbetia.utils.disable
import io.ralbetia.utils.upperCaseFirstLetter

class CreditCardManageWalletVH(
        private val context: Context,
        private val parent: View,
        private val listener: CreditCardWalletDelegate
): RecyclerView.ViewHolder(parent) {

    fun bindView(card: PCreditCard) { initView(card) }

    private fun initView(card: PCreditCard) {

        initCardInfo(card)
        initDeleteCardButton(card)

    }

    // ---- Credit Card Infos
    private fun initCardInfo(card: PCreditCard) {
        parent.apply {

            //Name
            if(card.name.isNullOrEmpty()){
                findViewById<TextView>(R.id.tv_credit_card_name).text = card.brand.upperCaseFirstLetter()
            } else {
                findViewById<TextView>(R.id.tv_credit_card_name).text = card.name
            }

            //Card type
            val cardBrandId = card.brand
            val cardLastFourDigits = card.lastFour
            val cardInfo = findViewById<View>(R.id.view_card_info)

            // For example, brand "visa" with lastFour "4242" shows "visa (4242)".
            cardInfo.findViewById<TextView>(R.id.tv_credit_card_type).text = "$cardBrandId ($cardLastFourDigits)"

            //Select default
            cardInfo.findViewById<PUIButtonToggle>(R.id.check_favorite).isChecked = card.isDefault
            initImageCardType(cardBrandId)

            // The current default is locked so it can't be unchecked; the default moves only when
            // another card is checked.
            if(findViewById<PUIButtonToggle>(R.id.check_favorite).isChecked) cardInfo.findViewById<PUIButtonToggle>(R.id.check_favorite).disable()

            //Listener
            cardInfo.findViewById<PUIButtonToggle>(R.id.check_favorite).setOnCheckedListener(object : PUIButtonToggle.CheckedListener{
                override fun onCheck(v: View, isSelected: Boolean) {
                    // Unchecking does nothing. The toggle is disabled before the delegate is told,
                    // so more taps can't send a second request while one is running.
                    if(isSelected){
                        cardInfo.findViewById<PUIButtonToggle>(R.id.check_favorite).disable()
                        listener.onCreditCardSetToDefault(card)
                    }
                }
            })

            //Style
            cardInfo.findViewById<TextView>(R.id.tv_credit_card_name).typeface = Typeface.DEFAULT_BOLD
            cardInfo.findViewById<TextView>(R.id.tv_credit_card_name).textSize = 18f
            cardInfo.findViewById<TextView>(R.id.tv_credit_card_name).setTextColor(ContextCompat.getColor(context, R.color.colorText))

            cardInfo.findViewById<TextView>(R.id.tv_credit_card_type).textSize = 16f

            //Expired at
            val expirationTitle = context.getString(R.string.LABEL_EXPIRE_AT)
            val expirationDate = card.getExpiratedDateFormatted()
            cardInfo.findViewById<TextView>(R.id.tv_expiration_date).text = "$expirationTitle $expirationDate"
        }
    }

    private fun initImageCardType(cardBrand: String?) {
        // A brand with no matching CreditCardType shows no icon; the first match wins if several do.
        val type = CreditCardType.values().firstOrNull { it.brand == cardBrand }
        // A null drawable clears any icon left over from the card this holder showed before.
        parent.findViewById<View>(R.id.view_card_info).findViewById<ImageView>(R.id.image_credit_card_type).setImageDrawable(type?.let { context.getDrawable(it.icon) })
    }

    // ---- Delete Button
    private fun initDeleteCardButton(card: PCreditCard) {
        parent.apply {
            findViewById<PUIButtonSecondary>(R.id.btn_delete_card).setText(context.getString(R.string.ACTION_DELETE_CARD))
            findViewById<PUIButtonSecondary>(R.id.btn_delete_card).setTextColor(ContextCompat.getColor(context, R.color.ralbetiaColor2Error))

            manageDeleteCardButton(card)
        }
    }

    private fun manageDeleteCardButton(card: PCreditCard) {
        // A click only reports the card to the delegate; the activity asks for confirmation and
        // performs the deletion.
        parent.findViewById<PUIButtonSecondary>(R.id.btn_delete_card).setOnClickListener {
            listener.onDeleteCreditCardClicked(card)
        }
    }
}
