package io.ralbetia.padamvx.wallet.credits.buy

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.frontend.payment.CreditsPack
import io.ralbetia.padamvx.R

/**
 * This Adapter is used to display list of [CreditsPack] represented by a card view with credits pack number of credits and amount paid for the pack
 *
 * @param context Context gives information about the app's environment
 */
class CreditsShopAdapter(private val context: Context, private val credits: ArrayList<CreditsPack>, private val listener: CreditsShopDelegate) : RecyclerView.Adapter<CreditsShopVH>() {


    //<editor-fold desc="Overridden methods">
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditsShopVH {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_credits_pack, parent, false)
        // Each holder gets the delegate so a tap on a card reports its pack back to the activity.
        return CreditsShopVH(context, view, listener)
    }

    override fun getItemCount(): Int {
        // Reads the list shared with the activity, so additions there show only after a notify
        // call.
        return credits.size
    }

    override fun onBindViewHolder(holder: CreditsShopVH, position: Int) {
        // Positions map straight to list indexes, so the list must not shrink without a notify.
        holder.bindView(credits[position])
    }
    //</editor-fold>
}
