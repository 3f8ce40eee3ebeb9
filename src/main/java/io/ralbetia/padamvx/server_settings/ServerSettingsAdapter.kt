/*
 * Feeds a RecyclerView with server rows and narrows them by a case-insensitive name search. It
 * keeps two lists: a full copy of the servers and a filtered copy. Rows, item count and binding
 * all read the filtered copy, while each search starts again from the full copy. updateServerList
 * replaces both copies and clears any active search. Each row's actions reach the shared
 * ServerActionsDelegate through its view holder.
 */
package io.ralbetia.padamvx.server_settings

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.frontend.server.PServer
import io.ralbetia.padamvx.R

class ServerSettingsAdapter (val context: Context, val listener: ServerActionsDelegate, private var servers: ArrayList<PServer>) :
    RecyclerView.Adapter<ServerSettingsViewHolder>() , Filterable {

    /**
     * Both lists are copies, so later changes to the list passed to the constructor do not reach
     * the rows.
     */
    private var serversList: ArrayList<PServer> = ArrayList(servers)
    private var serversListFilter: ArrayList<PServer> = ArrayList(serversList)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ServerSettingsViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_server_settings, parent, false)
        return ServerSettingsViewHolder(itemView, listener)
    }

    override fun onBindViewHolder(holder: ServerSettingsViewHolder, position: Int) {
        holder.bindView(serversListFilter[position])
        // A row counts as active when its name equals the current server's name; URLs are not
        // compared here.
        if(serversListFilter[position].name == Ralbetia.serverService.currentServer.name) holder.showActiveMode()
        else holder.hideActiveMode()
    }

    override fun getItemCount(): Int {
        return serversListFilter.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val charSearch = constraint.toString()
                // An empty query publishes the full list object itself rather than a copy of it.
                val filteredList = if (charSearch.isEmpty()) {
                    serversList
                } else {
                    val resultList = ArrayList<PServer>()
                    for (row in serversList) {
                        // Both sides are lowercased before the substring test, so a query "dev"
                        // matches a server named "Dev Zone".
                        if (row.name.lowercase().contains(charSearch.lowercase())) {
                            resultList.add(row)
                        }
                    }
                    resultList
                }
                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Filter runs performFiltering on a worker thread and delivers its result here on
                // the UI thread, where the visible list is swapped and all rows are rebound.
                serversListFilter = results?.values as ArrayList<PServer>
                notifyDataSetChanged()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateServerList(updatedServerList: ArrayList<PServer>){
        // Both lists take the new servers, so any search filter in place is dropped and every
        // server shows again.
        serversList = ArrayList(updatedServerList)
        serversListFilter = ArrayList(updatedServerList)
        notifyDataSetChanged()
    }
}
