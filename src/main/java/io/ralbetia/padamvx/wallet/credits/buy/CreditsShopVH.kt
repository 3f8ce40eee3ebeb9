/*
 * Binds one credits pack to a RecyclerView row. It shows the credit count, the price with the
 * configured currency and the promo saving. The row is highlighted from the pack's isSelected
 * flag, and a tap sets that flag and passes the pack to the delegate.
 */
package io.ralbetia.padamvx.wallet.credits.buy

import android.content.Context
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.frontend.payment.CreditsPack
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewCard
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewLabel
import io.ralbetia.padamvx.R

class CreditsShopVH(private val context: Context, private val parent: View, private val listener: CreditsShopDelegate) : RecyclerView.ViewHolder(parent) {

    /**
     * Read once when the holder is created, so a reused row keeps the currency it had at that
     * time.
     */
    private val currency: String = ParametersManager.getCurrency()

    fun bindView(creditsPack: CreditsPack) = initView(creditsPack)

    private fun initView(creditsPack: CreditsPack) {
        // The highlight comes from the model on every bind, while the click below only ever sets
        // the flag to true.
        parent.findViewById<ConstraintLayout>(R.id.content).isSelected = creditsPack.isSelected
        initCreditsValue(creditsPack.value)
        initCreditsPrice(creditsPack.price)
        initCreditsPromo(creditsPack.promoValue)
        manageOnClickCreditsPack(creditsPack)
    }

    private fun initCreditsValue(value: Int) {
        parent.findViewById<PUITextviewCard>(R.id.tv_credits_value).text =
            context.getString(R.string.LABEL_NUMBER_CREDITS).format(value)
    }

    private fun initCreditsPrice(price: Int) {
        parent.findViewById<PUITextviewCard>(R.id.tv_credits_price).text = "$price $currency"
    }

    private fun initCreditsPromo(promoValue: Int) {
        parent.findViewById<PUITextviewLabel>(R.id.tv_promo_tips).text =
            context.getString(R.string.LABEL_ECONOMY).format(promoValue)
    }

    /**
     * The listener is replaced on each bind so it refers to the pack now shown in this row.
     */
    private fun manageOnClickCreditsPack(creditsPack: CreditsPack) = parent.findViewById<ConstraintLayout>(R.id.content).setOnClickListener {
            creditsPack.isSelected = true
            listener.onCreditsPackSelected(creditsPack)
        }
}
