/*
 * Row holder that turns an extra seat into a counter picker wired to the shared
 * PlusOrMinusDelegate, using the fixed "access-seat" id as its view type.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.changeseats

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PExtraSeat
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.seats.PickerView
import io.ralbetia.padamvx.utils.views.plusorminusview.PlusOrMinusDelegate

class ExtraSeatsVH(private val context: Context,private val container: View,private val listener: PlusOrMinusDelegate) : RecyclerView.ViewHolder(container) {

    companion object {
        private const val ACCESS_SEAT_ID = "access-seat"
    }

    fun bindView(extraSeat: PExtraSeat, position: Int) {
        // Only position 0 gets a PickerView; rows at other positions keep their item_seat layout
        // as inflated.
        if(position == 0)
        // Reset flag 0, maximum from the territory's access parameters, and the seat's requested
        // count as start value; the !! operators throw if extras or access is null.
        PickerView(context, listener, container.findViewById(R.id.block_item_seat),
            ACCESS_SEAT_ID, context.getString(R.string.LABEL_WHEELCHAIR_SEATS), 0,
            ParametersManager.currentTerritoryParams.extras!!.access!!.maxAccessSeatsInBus, extraSeat.requestedAccessSeats)
    }
}
