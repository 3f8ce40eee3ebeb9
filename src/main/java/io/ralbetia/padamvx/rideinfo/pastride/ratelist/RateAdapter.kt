/*
 * Shows one row per entry of an ordered title-to-score map: onCreateViewHolder inflates item_rate
 * rows, and onBindViewHolder hands the entry at the row's position to RateVH.bindView.
 */
package io.ralbetia.padamvx.rideinfo.pastride.ratelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.padamvx.R

class RateAdapter(
    private val context: Context,
    private val rateData: LinkedHashMap<String, Int>
) : RecyclerView.Adapter<RateVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RateVH {
        val view: View = LayoutInflater.from(context)
            .inflate(
                R.layout.item_rate,
                parent,
                false
            )
        return RateVH(view)
    }

    override fun getItemCount(): Int = rateData.size
    override fun onBindViewHolder(holder: RateVH, position: Int) {
        // The LinkedHashMap keeps insertion order, so copying keys and values into lists and
        // indexing both at the same position pairs them; {A=3, B=5} at position 1 gives B and 5.
        val rateTitle = ArrayList(rateData.keys)[position]
        val rateValue = ArrayList(rateData.values)[position]
        holder.bindView(rateTitle, rateValue)
    }
}
