/*
 * Feeds the history rides list: one row per element of the given list, each bound by
 * HistoryRideItemVH with the ride and its position. The list is held by reference and no notify
 * call is made here, so the row count follows whatever size the list has when RecyclerView asks.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PRideHistory
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.interfaces.HistoryRideDelegate

class HistoryRideAdapter(
    private val context: Context,
    private val historyRides: List<PRideHistory>,
    private val historyRideListener: HistoryRideDelegate
    ) : RecyclerView.Adapter<HistoryRideItemVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryRideItemVH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_history_ride, parent, false)
        return HistoryRideItemVH(view, historyRideListener)
    }

    override fun getItemCount(): Int {
        // An empty list yields no rows; FavoriteBottomSheetView still shows the history blocks in
        // that case.
        return historyRides.size
    }

    override fun onBindViewHolder(holder: HistoryRideItemVH, position: Int) {
        // The position is passed on so the click callback can report which row was chosen.
        holder.bindView(historyRides.get(position), position)
    }

}
