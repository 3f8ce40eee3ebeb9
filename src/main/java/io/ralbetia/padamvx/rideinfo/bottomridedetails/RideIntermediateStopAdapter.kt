/*
 * RecyclerView adapter that lists intermediate stops: it inflates one row layout per item and
 * hands each PNode to RideIntermediateStopVH for binding, and refreshData swaps the contents in
 * place.
 */
package io.ralbetia.padamvx.rideinfo.bottomridedetails

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.R

class RideIntermediateStopAdapter(private val context: Context, intermediateStopsList: ArrayList<PNode>) :
    RecyclerView.Adapter<RideIntermediateStopVH>() {

    /**
     * Kotlin assigns the caller's list by reference, so the clear in refreshData also empties the
     * list first passed to the constructor.
     */
    private var mIntermediateStopsList: ArrayList<PNode> = intermediateStopsList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RideIntermediateStopVH {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_ride_intermediate_stop, parent, false)
        return RideIntermediateStopVH(view)
    }

    override fun getItemCount(): Int = mIntermediateStopsList.size

    override fun onBindViewHolder(holder: RideIntermediateStopVH, position: Int) {
        holder.bindView(mIntermediateStopsList[position])
    }

    fun refreshData(intermediateStopsList: ArrayList<PNode>) {
        mIntermediateStopsList.clear()
        mIntermediateStopsList.addAll(intermediateStopsList)
        // No per-item change is computed, so every row is rebound.
        notifyDataSetChanged()
    }

}
