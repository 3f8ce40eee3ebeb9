/*
 * Supplies RecyclerView rows for extra seat entries: each row inflates item_seat without attaching
 * it, and binding hands the seat and its position to ExtraSeatsVH, which builds the picker.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.changeseats

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PExtraSeat
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.views.plusorminusview.PlusOrMinusDelegate

class ExtraSeatsAdapter (private val context: Context, private val extraSeats: List<PExtraSeat>, private val listener: PlusOrMinusDelegate) : RecyclerView.Adapter<ExtraSeatsVH>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ExtraSeatsVH {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_seat, parent, false)
        // Every holder shares the same listener, so counter changes from any row reach that one
        // delegate.
        return ExtraSeatsVH(context, view, listener)
    }

    override fun getItemCount() = extraSeats.size

    override fun onBindViewHolder(holder: ExtraSeatsVH, position: Int) {
        holder.bindView(extraSeats[position], position)
    }
}
