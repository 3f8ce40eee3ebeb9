/*
 * Shows a fixed list of cards, one row per card. Each row inflates item_credit_card_manage_wallet
 * and gets a holder that shares this adapter's context and delegate. The adapter never changes its
 * list, so the activity refreshes by replacing the adapter.
 */
package io.ralbetia.padamvx.wallet.creditcard.manage

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.wallet.creditcard.CreditCardWalletDelegate

class CreditCardManageWalletAdapter(
        private val context: Context,
        private val creditCards: List<PCreditCard>,
        private val listener: CreditCardWalletDelegate
): RecyclerView.Adapter<CreditCardManageWalletVH>() {

    // ---- Lifecycle
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditCardManageWalletVH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_credit_card_manage_wallet, parent, false)
        return CreditCardManageWalletVH(context, view, listener)
    }
    // ---- Utils
    override fun getItemCount(): Int = creditCards.size
    /**
     * Every bind sets all of the row's content again, so a recycled holder shows only the card at
     * this position.
     */
    override fun onBindViewHolder(holder: CreditCardManageWalletVH, position: Int) { holder.bindView(creditCards[position]) }
}
