/*
 * Feeds a RecyclerView one invoice row per proposition reduction, using the same invoice item
 * layout as the promo code row. The listener and the editable flag go unchanged to every holder.
 * Each holder then decides by reduction type whether a remove button appears.
 */
package io.ralbetia.padamvx.payment.payride.invoice.views.reduction

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PRidePropositionReduction
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.payride.invoice.views.InvoiceViewDelegate

class InvoiceReductionAdapter (private val context: Context,
                               private val propositionReductions: List<PRidePropositionReduction>,
                               private val listener: InvoiceViewDelegate?,
                               private val editable: Boolean) : RecyclerView.Adapter<InvoiceReductionVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvoiceReductionVH {
        val container = LayoutInflater.from(context).inflate(R.layout.item_invoice, parent, false)
        // A null listener is passed through as is, and InvoiceReductionVH then drops remove clicks
        // through its safe call.
        return InvoiceReductionVH(container, listener, editable)
    }

    override fun onBindViewHolder(holder: InvoiceReductionVH, position: Int) {
        holder.bindView(propositionReductions[position])
    }

    override fun getItemCount(): Int = propositionReductions.size
}
