/*
 * View holder for one intermediate-stop row: bindView writes the stop's name into the row's text
 * view and sets its icon to a dot drawable tinted with the app's primary colour.
 */
package io.ralbetia.padamvx.rideinfo.bottomridedetails

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox

class RideIntermediateStopVH(private val container: View) : RecyclerView.ViewHolder(container) {

    private fun initIntermediateStopName(name: String) {
        val stopNameTextView = container.findViewById<TextView>(R.id.tv_intermediate_stop_name)
        stopNameTextView.text = name
    }

    /**
     * The icon does not depend on the stop, but it is set again on every bind, and findViewById
     * also runs on each bind because no views are cached.
     */
    private fun initIntermediateStopIcon() {
        val imageView = container.findViewById<ImageView>(R.id.imageView_intermediate_stop)
        imageView.setImageDrawable(
            Toolbox.tint(
                container.context,
                R.drawable.ic_dot,
                R.color.ralbetiaPrimary
            )
        )
    }

    fun bindView(intermediateStop: PNode) {
        initIntermediateStopName(intermediateStop.name)
        initIntermediateStopIcon()
    }
}
