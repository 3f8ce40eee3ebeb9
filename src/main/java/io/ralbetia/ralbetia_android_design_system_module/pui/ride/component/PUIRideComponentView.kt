/*
 * Builds a ride summary inside a given parent. The constructor inflates the ride layout, replaces
 * everything the parent held with it, and fills its pickup and dropoff blocks with PUINodeView
 * instances for the departure and arrival stops. The lookups need this order: inflate, attach,
 * then find the blocks.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui.ride.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.pui.ride.PUINodeType
import io.ralbetia.ralbetia_android_design_system_module.pui.ride.PUINodeView

class PUIRideComponentView(
        private val parent: ViewGroup,
        departureStop: String,
        arrivalStop: String
) {
    /**
     * Inflated with attachToRoot false so that init can clear the parent before adding this view
     * itself.
     */
    val view: View = LayoutInflater.from(parent.context).inflate(R.layout.pui_view_ride_component, parent, false)

    init {
        parent.removeAllViews()
        parent.addView(this.view)
        // Runs after addView because the block lookups search the parent's view tree.
        initView(departureStop, arrivalStop)
    }

    private fun initView(departureStop: String, arrivalStop: String) {
        initPickupNodeView(departureStop)
        initDropoffNodeView(arrivalStop)
    }

    private fun initPickupNodeView(departureStop: String) {
        PUINodeView(
                parent.findViewById<LinearLayout>(R.id.pui_view_ride_component_block_pickup_info),
                departureStop,
                PUINodeType.ORIGIN
        )
    }

    private fun initDropoffNodeView(arrivalStop: String) {
        PUINodeView(
                parent.findViewById<LinearLayout>(R.id.pui_view_ride_component_block_dropoff_info),
                arrivalStop,
                PUINodeType.DESTINATION
        )
    }
}
