/*
 * Holds one icon-only payment mode cell. Each bind sets the icon with a black tint and replaces
 * the click handler, so a tap reports the newly bound mode to the delegate.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R

class PaymentModeSmallVH(
    val parent: View,
    private val listener: PaymentModeViewDelegate
) : RecyclerView.ViewHolder(parent) {

    fun bindView(mode: PaymentMode) {
        initIcon(mode.icon)
        manageOnClick(mode)
    }

    private fun initIcon(icon: Drawable?) {
        parent.findViewById<ImageView>(R.id.imageView_payment_mode).setImageDrawable(icon)

        // Reapplied on every bind so a recycled cell loses the white tint the adapter gives the
        // selected mode.
        parent.findViewById<ImageView>(R.id.imageView_payment_mode).setColorFilter(Color.BLACK)

    }

    private fun manageOnClick(mode: PaymentMode) {
        parent.findViewById<LinearLayout>(R.id.view_content).setOnClickListener { listener.onSelectedPaymentMode(mode) }
    }
}
