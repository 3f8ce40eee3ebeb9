/*
 * Feeds a fixed list of ride propositions to a RecyclerView and picks a DRT, fixed-line or plain
 * holder for each item. Created holders are also kept in viewHolders. Callers can then reach them
 * by index or by proposition id, or unselect all but one.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PFixedLineProposition
import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.padamvx.R

class PropositionsAdapter(private val context: Context, private val listener: RidePropositionItemDelegate, private val propositions: List<PRideProposition>, private val requestedSeats: Int, private val isSelectMode: Boolean = false) : RecyclerView.Adapter<RidePropositionVH>() {

    /**
     * The ordinals serve as the view type ints: DRT is 0 and fixed line is 1, while -1 falls back
     * to a plain holder with the DRT layout.
     */
    enum class PropositionViewType {
        DRTPropositionViewType,
        FixedLinePropositionViewType
    }

    private val viewHolders = mutableListOf<RidePropositionVH>()

    override fun getItemCount(): Int {
        return propositions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RidePropositionVH {
        val item: RidePropositionVH

        if (viewType == PropositionViewType.DRTPropositionViewType.ordinal) {
            val path = LayoutInflater.from(context).inflate( R.layout.item_proposition, parent, false)
            item = DRTPropositionVH(path, listener, isSelectMode)
        } else if (viewType == PropositionViewType.FixedLinePropositionViewType.ordinal) {
            val path = LayoutInflater.from(context).inflate( R.layout.item_fixed_line_proposition, parent, false)
            item = FixedLinePropositionVH(path, listener)
        } else {
            val path = LayoutInflater.from(context).inflate( R.layout.item_proposition, parent, false)
            item = RidePropositionVH(path, listener)
        }

        // Holders are recorded in creation order until there is one per proposition; holders
        // created after that are not tracked.
        if (viewHolders.size < propositions.size) {
            viewHolders.add(item)
        }

        return item
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: RidePropositionVH, position: Int) {
        // requestedSeats is passed as the passenger number to every bind.
        if (propositions.isNotEmpty()) {
            holder.bindView(propositions[position], requestedSeats)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            propositions[position] is PDRTProposition -> PropositionViewType.DRTPropositionViewType.ordinal
            propositions[position] is PFixedLineProposition -> PropositionViewType.FixedLinePropositionViewType.ordinal
            else -> -1
        }
    }

    /**
     * This is -1 before any holder has been created.
     */
    val maxAdapterPosition: Int get() = viewHolders.size - 1

    fun getVH(position: Int): RidePropositionVH {
        return viewHolders[position]
    }

    /**
     * A linear scan that compares ids and returns the first match, or null.
     */
    fun getVH(proposition: PRideProposition): RidePropositionVH? {
        viewHolders.forEach { vh ->
            if (vh.proposition.id == proposition.id) {
                return vh
            }
        }

        return null
    }

    fun getFirstItem(): RidePropositionVH {
        // first() throws NoSuchElementException when no holder has been created yet.
        return viewHolders.first()
    }

    fun deselectAll(exceptIndex: Int) {
        // For example, exceptIndex 2 unselects every tracked holder except the one bound at
        // position 2. Unbound holders report NO_POSITION (-1) and are unselected too.
        viewHolders.forEach { vh ->
            if (vh.bindingAdapterPosition != exceptIndex) vh.setUnselected()
        }
    }
}
