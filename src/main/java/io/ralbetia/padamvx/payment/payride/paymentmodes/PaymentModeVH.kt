/*
 * Holds one full payment mode row. bindView sets the icon and name and replaces the click listener
 * on the content layout. As a result, a tap reports whichever mode was last bound to the holder.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R

class PaymentModeVH(
    private val parent: View,
    private val listener: PaymentModeViewDelegate
) : RecyclerView.ViewHolder(parent) {

    fun bindView(mode: PaymentMode) {
        initIcon(mode.icon)
        initTitle(mode.name)
        manageOnClick(mode)
    }

    private fun initIcon(icon: Drawable?) {
        // A null icon clears the image, so a recycled row never keeps the previous mode's icon.
        parent.findViewById<ImageView>(R.id.imageView_payment_mode).setImageDrawable(icon)
    }

    private fun initTitle(title: String) {
        parent.findViewById<TextView>(R.id.tv_payment_mode).text = title
    }

    private fun manageOnClick(mode: PaymentMode) {
        parent.findViewById<ConstraintLayout>(R.id.view_content).setOnClickListener { listener.onSelectedPaymentMode(mode) }
    }

}
