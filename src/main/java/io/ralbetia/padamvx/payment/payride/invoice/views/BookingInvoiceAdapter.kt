/*
 * Backs a RecyclerView with one row per proposition: each row inflates item_booking_resume into a
 * BookingInvoiceVH, and binding hands that holder the proposition at its position.
 */
package io.ralbetia.padamvx.payment.payride.invoice.views

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.padamvx.R

class BookingInvoiceAdapter(private val context: Context,
                            private val propositions: List<PDRTProposition>) : RecyclerView.Adapter<BookingInvoiceVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingInvoiceVH {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_booking_resume, parent, false)
        return BookingInvoiceVH(view)
    }

    override fun getItemCount(): Int {
        return propositions.size
    }

    override fun onBindViewHolder(holder: BookingInvoiceVH, position: Int) {
        val proposition = propositions[position]
        holder.bindView(proposition)
    }

}
