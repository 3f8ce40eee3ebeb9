/*
 * Feeds a RecyclerView with every territory except the active one and narrows that list as the
 * user types. The working list territoryNames starts from the constructor list and is replaced by
 * filter results through refresh. selectItem then moves the chosen territory out of that list and
 * puts the previous choice back. Row taps reach the delegate through each view holder, and the
 * filter reports through the same delegate whether anything matched.
 */
package io.ralbetia.padamvx.userinfo.account.territory

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import io.ralbetia.padamvx.R
import java.util.Locale

class TerritoryAutocompleteAdapter(
    private val territoryList: ArrayList<PTerritoryParameters>?,
    private val context: Context,
    private val listener: TerritorySelectionDelegate,
    private var itemSelected: PTerritoryParameters? = null
) : RecyclerView.Adapter<TerritoryViewHolder>(), Filterable {

    private lateinit var rawTerritoryList: ArrayList<PTerritoryParameters>
    private lateinit var territoryNames: ArrayList<PTerritoryParameters>
    /**
     * Every holder passed to onBindViewHolder is kept here so that deselectAll can reach them,
     * including holders now showing other rows.
     */
    private var viewList = ArrayList<TerritoryViewHolder>()

    init {
        territoryList?.let {
            rawTerritoryList = ArrayList(territoryList)
            territoryNames = parseTerritoryList(rawTerritoryList)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TerritoryViewHolder {
        val container = LayoutInflater.from(context).inflate(R.layout.item_territory, parent, false)
        return TerritoryViewHolder(container, listener)
    }

    override fun getItemCount(): Int {
        return territoryNames.size
    }

    override fun onBindViewHolder(holder: TerritoryViewHolder, position: Int) {
        if (territoryNames.size != 0) {
            val territoryName = territoryNames[position].geography.areaName
            holder.bindView(territoryName, territoryNames[position].territoryKey)
            // Holders are reused, so the selected flag left by an earlier tap is cleared on every
            // bind.
            holder.view.isSelected = false
        }
        viewList.add(holder)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val resultList: ArrayList<PTerritoryParameters>

                val charString = constraint.toString()
                // Empty input restores the full list, still without the active territory.
                if (charString.isEmpty()) {
                    resultList = ArrayList()
                    resultList.clear()
                    resultList.addAll(parseTerritoryList(territoryList))
                } else {
                    resultList = ArrayList()
                    val filteredList: ArrayList<PTerritoryParameters> =
                        parseTerritoryList(
                            territoryList
                        )

                    // Matches on the area name or on any of the territory tags
                    for (i in filteredList) {
                        // This is a case-insensitive prefix match. Typing "ly" keeps an area named
                        // "Lyon" and also any territory with a tag starting with "ly", while "yon"
                        // matches neither.
                        if (i.geography.areaName.lowercase(Locale.getDefault())
                                .startsWith(
                                    charString.lowercase(Locale.getDefault())
                                )
                            || i.territoryTags.any {
                                it.lowercase(Locale.getDefault())
                                    .startsWith(
                                        charString.lowercase(Locale.getDefault())
                                    )
                            }
                        ) {
                            resultList.add(i)
                        }
                    }
                }
                val filterResults = FilterResults()
                filterResults.values = resultList
                filterResults.count = resultList.size
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The delegate is told whether the list is empty before the new list is swapped
                // in.
                if (results!!.count == 0) {
                    listener.noItemFound()
                } else {
                    listener.itemFound()
                }
                refresh(results.values as ArrayList<PTerritoryParameters>)
            }
        }
    }

    // Leaves out the territory that is currently active
    fun parseTerritoryList(territoryList: ArrayList<PTerritoryParameters>?): ArrayList<PTerritoryParameters> {
        // Territories are compared by area name rather than key, so any entry sharing the active
        // area name is dropped. A null list gives an empty result.
        val currentTerritoryName =
            ParametersManager.currentTerritoryParams.geography.areaName
        val result = ArrayList<PTerritoryParameters>()
        territoryList?.forEach {
            if (it.geography.areaName != currentTerritoryName) {
                result.add(it)
            }
        }
        return result
    }

    fun refresh(results: ArrayList<PTerritoryParameters>) {
        // The filter passes a freshly built list, so clearing territoryNames first does not empty
        // the source.
        territoryNames.clear()
        territoryNames.addAll(results)
        notifyDataSetChanged()
    }

    /**
     * The index is a position in territoryNames as currently shown. Example: with [A, B, C] and
     * nothing selected, selectItem(1) selects B and leaves [A, C]. Then selectItem(0) appends B to
     * give [A, C, B], selects A and leaves [C, B].
     */
    fun selectItem(selectedItemIndex: Int) {
        itemSelected?.let {
            // The previous choice is appended at the end, so the positions before it, including
            // selectedItemIndex, stay valid.
            if (!territoryNames.contains(it)) territoryNames.add(it)
        }
        itemSelected = territoryNames[selectedItemIndex]
        territoryNames.removeAt(selectedItemIndex)
        notifyDataSetChanged()
    }

    fun deselectAll(selectedItem: Int) {
        viewList.forEach {
            // Holders are matched by their current adapter position, so only the holder now
            // showing the chosen row keeps its selected flag.
            if (it.bindingAdapterPosition != selectedItem)
                it.view.isSelected = false
        }
    }
}
