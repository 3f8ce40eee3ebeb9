/*
 * Lists payment modes as full rows with icon and name, one row per entry of the given list. Every
 * holder receives the same delegate, so a tap on any row reports the mode most recently bound to
 * that row.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R

class PaymentModeAdapter(
    private val context: Context,
    private val paymentModes: List<PaymentMode>,
    private val listener: PaymentModeViewDelegate
) : RecyclerView.Adapter<PaymentModeVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentModeVH {
        val container = LayoutInflater.from(context).inflate(R.layout.item_payment_mode, parent, false)
        return PaymentModeVH(container, listener)
    }

    override fun getItemCount(): Int = paymentModes.size

    override fun onBindViewHolder(holder: PaymentModeVH, position: Int) {
        holder.bindView(paymentModes[position])
    }
}
