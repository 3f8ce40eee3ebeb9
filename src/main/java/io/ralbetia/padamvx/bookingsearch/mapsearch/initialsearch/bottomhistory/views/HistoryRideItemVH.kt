/*
 * Binds one history row. The origin name goes into the top text and the destination name into the
 * bottom text, each with a dot drawable and padding. The row's button reports the ride and its
 * position to the delegate. Departure and destination are set up by two parallel paths that differ
 * only in the view id, the name field and the drawable. Every call re-applies the drawables and
 * the click listener, so recycled rows carry no state from a previous ride.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PRideHistory
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonIconPrimary
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.interfaces.HistoryRideDelegate
import io.ralbetia.utils.stringTag

class HistoryRideItemVH(
    private val container: View,
    private val historyRideListener: HistoryRideDelegate): RecyclerView.ViewHolder(container) {

    private val TAG: String = HistoryRideItemVH::class.java.simpleName

    /**
     * Bind view
     */
    fun bindView(history: PRideHistory, position: Int) {
        // Text and icons are set before the listener, but none depends on another, so the order
        // has no effect on the result.
        initHistoryDeparture(history)
        initHistoryDestination(history)
        manageOnSelectedHistoryRide(history, position)
    }

    /**
     * Departure
     */
    private fun initHistoryDeparture(history: PRideHistory) {
        initDepartureText(history)
        initDepartureIcon()
    }

    /**
     * Init view of departure
     */
    private fun initDepartureText(history: PRideHistory) {
        // origin.name is assigned as is; a null name leaves the text empty.
        container.findViewById<TextView>(R.id.tv_node_origin).text = history.origin.name
    }

    /**
     * Apply drawable on departure view
     */
    private fun initDepartureIcon() {
        // The drawable goes in the start slot only; the other three slots are cleared with null.
        container.findViewById<TextView>(R.id.tv_node_origin)
            .setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(container.context, R.drawable.dot_departure),
                null, null, null
            )
        // The gap between the dot and the text reuses an AppCompat button padding dimension,
        // converted to whole pixels by getDimensionPixelOffset.
        container.findViewById<TextView>(R.id.tv_node_origin).compoundDrawablePadding = container.resources.getDimensionPixelOffset(
            R.dimen.abc_button_padding_horizontal_material
        )
    }

    /**
     * Destination
     */
    private fun initHistoryDestination(history: PRideHistory) {
        initDestinationText(history)
        initDestinationIcon()
    }

    /**
     * Init view of destination
     */
    private fun initDestinationText(history: PRideHistory) {
        container.findViewById<TextView>(R.id.tv_node_destination).text = history.destination.name
    }

    /**
     * Apply drawable on destination view
     */
    private fun initDestinationIcon() {
        container.findViewById<TextView>(R.id.tv_node_destination)
            .setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(container.context, R.drawable.dot_arrival),
                null, null, null
            )
        // Same spacing as the departure row, so both dots line up with their text.
        container.findViewById<TextView>(R.id.tv_node_destination).compoundDrawablePadding = container.resources.getDimensionPixelOffset(
            R.dimen.abc_button_padding_horizontal_material
        )
    }


    /**
     *Manage on select History Ride
     */
    private fun manageOnSelectedHistoryRide(history: PRideHistory, position: Int) {
        container.findViewById<PUIButtonIconPrimary>(R.id.btn_set_history_ride).setOnClickListener {
            // Unlike FavoritesVH, the tag is read from the row container rather than from the
            // clicked button.
            historyRideListener.onClickGo(history, position, container.stringTag())
        }
    }
}
