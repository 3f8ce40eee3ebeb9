/*
 * Feeds a RecyclerView one row per credit card, in list order, inflating item_credit_card_wallet
 * for each holder and letting CreditCardWalletVH fill it from the card at that position.
 */
package io.ralbetia.padamvx.wallet.creditcard

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.padamvx.R

class CreditCardWalletAdapter(private val context: Context, private val creditCards: List<PCreditCard>) : RecyclerView.Adapter<CreditCardWalletVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditCardWalletVH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_credit_card_wallet, parent, false)
        return CreditCardWalletVH(context, view)
    }

    override fun getItemCount(): Int = creditCards.size

    override fun onBindViewHolder(holder: CreditCardWalletVH, position: Int) {
        // position stays below creditCards.size, which getItemCount reports.
        holder.bindView(creditCards[position])
    }

}
