/*
 * Holds one ride proposition row in a RecyclerView and passes taps on its container to the
 * delegate, which decides what gets selected. bindView stores the proposition and installs the
 * click listener. setSelected and setUnselected only toggle the container's selected state.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.interfaces.PRideProposition

open class RidePropositionVH(private val container: View, private val listener: RidePropositionItemDelegate) : RecyclerView.ViewHolder(container) {

    /**
     * Starts as an empty PDRTProposition, so the proposition getter returns a non-null value even
     * before bindView runs.
     */
    internal var mProposition: PRideProposition = PDRTProposition()


    open fun bindView(proposition: PRideProposition, passengerNumber: Int) {
        mProposition = proposition
        manageOnClickItem()
    }

    private fun manageOnClickItem() {
        // The holder passes itself, so the delegate can read both bindingAdapterPosition and
        // proposition.
        container.setOnClickListener {
            listener.propositionItemSelected(this)
        }
    }

    open fun setUnselected() {
        container.isSelected = false
    }

    open fun setSelected() {
        container.isSelected = true
    }

    val proposition: PRideProposition
        get() = mProposition

    val view: View
        get() = container

}
