/*
 * Compact version of the payment mode list that shows only icons and marks one mode as selected.
 * On each bind, PaymentModeSmallVH first sets the icon, the black tint and the click handler. This
 * adapter then clears the row background and, for the matching mode, paints it with the primary
 * light color and tints the icon white.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R

class PaymentModeSmallAdapter(
        private val context: Context,
        private val currentPaymentModeSelected: PaymentMode? = null,
        private val paymentModes: List<PaymentMode>,
        private val listener: PaymentModeViewDelegate
) : RecyclerView.Adapter<PaymentModeSmallVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentModeSmallVH {
        val container = LayoutInflater.from(context).inflate(R.layout.item_payment_mode_small, parent, false)
        return PaymentModeSmallVH(container, listener)
    }

    override fun getItemCount(): Int = paymentModes.size

    override fun onBindViewHolder(holder: PaymentModeSmallVH, position: Int) {
        holder.bindView(paymentModes[position])
        // A reused holder may still carry the highlight of the mode it showed before.
        holder.parent.findViewById<LinearLayout>(R.id.view_content).setBackgroundColor(Color.TRANSPARENT)

        currentPaymentModeSelected?.let {
            // Matching is by name, so modes that share a name are all highlighted.
            if (it.name == paymentModes[position].name) {
                // Selected Item Payment Mode
                holder.parent.findViewById<LinearLayout>(R.id.view_content).setBackgroundColor(
                        ContextCompat.getColor(context, R.color.colorPrimaryLight)
                )
                // The tint needs no reset in this adapter, because PaymentModeSmallVH.initIcon
                // applies black on every bind before this runs.
                holder.parent.findViewById<ImageView>(R.id.imageView_payment_mode).setColorFilter(Color.WHITE)

            }
        }
    }

}
