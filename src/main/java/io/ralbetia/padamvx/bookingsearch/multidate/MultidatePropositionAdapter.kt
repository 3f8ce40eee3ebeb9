/*
 * Feeds a RecyclerView with one row per search response, and each row is bound by a
 * MultidatePropositionVH. The adapter hands the delegate to every holder, so row clicks reach the
 * MultidatePropositionItemDelegate. The adapter keeps its own ArrayList, and positions index into
 * that list rather than into the constructor argument.
 */
package io.ralbetia.padamvx.bookingsearch.multidate

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R
import io.ralbetia.services.PBookingSearchService.SearchResponse

class MultidatePropositionAdapter(private val context: Activity,
                                  private val listener: MultidatePropositionItemDelegate,
                                  private val searchResponses: List<SearchResponse>
) : RecyclerView.Adapter<MultidatePropositionVH>() {

    private var searchResponsesList: ArrayList<SearchResponse>

    init {
        // sortedBy is stable, so responses with equal dates keep their input order, and the first
        // list is shown in ascending date order.
        searchResponsesList = ArrayList(searchResponses.sortedBy { it.date })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultidatePropositionVH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_multidate_proposition, parent, false)
        return MultidatePropositionVH(context, view, listener)
    }

    override fun getItemCount(): Int = searchResponsesList.size

    override fun onBindViewHolder(holder: MultidatePropositionVH, position: Int) {
        holder.bindView(searchResponsesList[position])
    }

    /**
     * Replaces the contents in the order given, without sorting again, then redraws every row
     * through notifyDataSetChanged.
     */
    fun updateSearchResponsesList(updatedList: List<SearchResponse>) {
        searchResponsesList.clear()
        searchResponsesList.addAll(updatedList)
        notifyDataSetChanged()
    }
}
