/*
 * Fills one item_booking_resume row from a proposition: the pickup date, tinted pickup and dropoff
 * dots with node names, a pickup-to-dropoff time range and a price. bindView runs four steps in a
 * fixed order, and each step looks up its views on container at every bind, so no view references
 * are kept between binds. Holders are recycled, so every step rewrites its views on each bind,
 * price visibility included.
 */
package io.ralbetia.padamvx.payment.payride.invoice.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.R
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.Toolbox

import java.text.DateFormat
import java.util.Date

class BookingInvoiceVH(private val container: View) : RecyclerView.ViewHolder(container) {

    fun bindView(proposition: PDRTProposition) {
        initBookingDate(proposition.pickupTime)
        initNodes(proposition.pickupNode, proposition.dropoffNode)
        initBookingTime(proposition.pickupTime, proposition.dropoffDateTime)
        initBookingPrice(proposition.price)
    }

    /**
     * Only the pickup time supplies the date shown; the dropoff time appears only in the time
     * range.
     */
    private fun initBookingDate(pickupDate: Date) {
        container.findViewById<TextView>(R.id.tv_booking_date).setTextColor(ContextCompat.getColor(container.context, R.color.colorPrimary))
        // DateFormat.SHORT is passed as is to DateFormatter; the same style is used for both times
        // below.
        container.findViewById<TextView>(R.id.tv_booking_date).text = DateFormatter.formatDate(pickupDate, DateFormat.SHORT)
    }

    private fun initNodes(pickupNode: PNode, dropoffNode: PNode) {
        // Both dots come from the same drawable and differ only by tint.
        val startCircle = Toolbox.tint(container.context, R.drawable.ic_dot, R.color.colorPickup)
        val endCircle = Toolbox.tint(container.context, R.drawable.ic_dot, R.color.colorDropoff)

        container.findViewById<ImageView>(R.id.imageView_node_pickup).setImageDrawable(startCircle)
        container.findViewById<ImageView>(R.id.imageView_node_dropoff).setImageDrawable(endCircle)

        container.findViewById<TextView>(R.id.tv_node_pickup).text = pickupNode.name
        container.findViewById<TextView>(R.id.tv_node_dropoff).text = dropoffNode.name
    }

    private fun initBookingTime(pickupDate: Date, dropoffDate: Date) {
        val pickupHour = DateFormatter.formatTime(pickupDate, DateFormat.SHORT)
        val dropoffHour = DateFormatter.formatTime(dropoffDate, DateFormat.SHORT)

        // Joins the two formatted times with " - " into a single text.
        container.findViewById<TextView>(R.id.tv_pickup_dropoff_hour).text = "$pickupHour - $dropoffHour"
        container.findViewById<TextView>(R.id.tv_pickup_dropoff_hour).setTextColor(ContextCompat.getColor(container.context, R.color.colorPrimary))
    }

    private fun initBookingPrice(price: Double) {

        // Both branches set visibility, so a recycled row that showed a price hides it again when
        // the new proposition costs zero or less.
        if (price > 0) {
            showPrice()
            // The Double goes in as its toString form, so 4.5 becomes "4.5", and Toolbox formats
            // it with the current currency.
            container.findViewById<TextView>(R.id.tv_booking_price).text = Toolbox.formatPrice(price.toString(), ParametersManager.getCurrency())
        } else {
            hidePrice()
        }
    }

    private fun showPrice() {
        container.findViewById<TextView>(R.id.tv_booking_price).visibility = View.VISIBLE
    }

    private fun hidePrice() {
        // GONE rather than INVISIBLE, so the row keeps no space for the missing price.
        container.findViewById<TextView>(R.id.tv_booking_price).visibility = View.GONE
    }

}
