/*
 * Builds the list of location suggestions for a RecyclerView from several sources: the device
 * location, saved home and office favorites, stored history, node search and Google autocomplete,
 * or local nodes only in LOCAL_NODES_ONLY mode. getSuggestion first empties the list kept for each
 * source. Each source then fills its own list and calls refresh, which rebuilds the shared
 * suggestionsList on the UI thread in a fixed source order. Sources answered through callbacks
 * call refresh again when their results arrive, so the shown list can grow after the first
 * rebuild. The caller owns suggestionsList, and this code changes it in place.
 */
package io.ralbetia.padamvx.bookingsearch.autocomplete

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PPosition
import io.ralbetia.padamvx.BuildConfig
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.LocationHistoryManager
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PositionType
import io.ralbetia.utils.contains

class AutocompleteAdapter(private val context: Activity, private val listener: AutocompleteDelegate, private val suggestionsList: ArrayList<LocationPosition>) : RecyclerView.Adapter<AutocompleteItemVH>() {
    enum class AutocompleteMode {
        ADDRESSES_AND_NODES,
        LOCAL_NODES_ONLY
    }

    /**
     * There is one list per source, and they reach the screen only through refresh. Some sources
     * replace their list with a new instance while others append, so the append-style sources
     * depend on clearLists to avoid duplicates.
     */
    private var nodePredictionList :ArrayList<PNode> = ArrayList()
    private var googlePredictionList :ArrayList<PPosition> = ArrayList()
    private var historyPredictionList :ArrayList<LocationPosition> = ArrayList()
    private var favoritesPredictionList :ArrayList<PPosition> = ArrayList()
    private var geoLocationPredictionList :ArrayList<PPosition> = ArrayList()

    /**
     * getSuggestion reads this on every call, so a change takes effect at the next search.
     */
    var mode: AutocompleteMode = BuildConfig.AUTOCOMPLETE_MODE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutocompleteItemVH {
        val view: View = LayoutInflater.from(context)
                .inflate(R.layout.item_autocomplete_suggestion, parent, false)
        return AutocompleteItemVH(view, listener)
    }

    override fun getItemCount(): Int = suggestionsList.size

    override fun onBindViewHolder(holder: AutocompleteItemVH, position: Int) {
        holder.bindView(suggestionsList[position])
    }

    /**
     * Null input is treated as an empty string, which shows the location entry, all favorites and
     * the full history, plus all nodes in local mode.
     */
    fun getSuggestion(input: String? = null){
        val text: String = input ?: ""
        clearLists()
        when(mode) {
            AutocompleteMode.ADDRESSES_AND_NODES -> getAddressesAndNodeStyleSuggestions(text)
            AutocompleteMode.LOCAL_NODES_ONLY -> getLocalNodesStyleSuggestions(text)
        }
    }

    /**
     * Geolocation is added only for blank input, and the remote lookups run only once the trimmed
     * input has at least 3 characters. For example, "ab" filters favorites and history without any
     * network call, while "abc" also queries Google and the node search. The untrimmed text is
     * what gets sent.
     */
    private fun getAddressesAndNodeStyleSuggestions(input: String) {
        if (input.trim().isEmpty()) {
            getGeoLocationSuggestion(input) {
                refresh()
            }
        }
        getFavoriteSuggestion(input) {
            refresh()
        }
        getHistorySuggestion(input) {
            refresh()
        }
        if (input.trim().count() >= 3) {
            getGoogleSuggestion(input) {
                refresh()
            }
            getNodeSuggestion(input) {
                refresh()
            }
        }
    }

    /**
     * No remote lookup happens here, and the call order does not set the display order, because
     * refresh uses its own fixed order.
     */
    private fun getLocalNodesStyleSuggestions(text: String) {
        if (text.trim().isEmpty()) {
            getGeoLocationSuggestion(text) {
                refresh()
            }
        }
        getFavoriteSuggestion(text) {
            refresh()
        }
        getLocalNodeSuggestion(text) {
            refresh()
        }
        getHistorySuggestion(text) {
            refresh()
        }
    }

    /**
     * Only the shown list is emptied, so the next refresh fills it again from the per-source
     * lists.
     */
    fun clearSuggestions() {
        suggestionsList.clear()
        notifyDataSetChanged()
    }

    private fun clearLists() {
        nodePredictionList.clear()
        googlePredictionList.clear()
        historyPredictionList.clear()
        favoritesPredictionList.clear()
        geoLocationPredictionList.clear()
    }

    private fun getGeoLocationSuggestion(input: String, completion: () -> Unit) {
        // The input is ignored, and the result is a single GEOLOCATION entry labelled with the
        // localized "use my location" string.
        geoLocationPredictionList = arrayListOf(PPosition(PositionType.GEOLOCATION, context.getString(R.string.ACTION_USE_MY_LOCATION)))
        completion()
    }

    private fun getFavoriteSuggestion(input: String, completion: () -> Unit) {
        // Home and office are appended only when present, then filtered on their address when the
        // input is not empty.
        Ralbetia.getUserFavorites().home?.let {
           favoritesPredictionList.add(it)
        }
        Ralbetia.getUserFavorites().office?.let {
            favoritesPredictionList.add(it)
        }
        if(input.count() > 0) {
            favoritesPredictionList = ArrayList(favoritesPredictionList.filter {
                it.address.contains(input, true, true)
            })
        }
        completion()
    }

    private fun getGoogleSuggestion(input: String, completion: () -> Unit) {
        if(input.count() == 0) {
            googlePredictionList = ArrayList()
            completion()
        } else {
            // A failure empties the list so that an earlier result is not left on screen. Both
            // branches still call completion, so refresh runs either way. Success keeps at most
            // five predictions.
            Ralbetia.googleAPI.performAutocomplete(input, { predictions ->
                googlePredictionList = predictions
                googlePredictionList = ArrayList(googlePredictionList.take(5))
                completion()
            }) {
                googlePredictionList = ArrayList()
                completion()
            }
        }
    }

    private fun getNodeSuggestion(input: String, completion: () -> Unit) {
        if(input.count() == 0) {
            nodePredictionList = ArrayList()
            completion()
        } else {
            // This follows the same pattern as the Google lookup: at most five results are kept on
            // success, the list is emptied on failure, and refresh runs in both cases.
            Ralbetia.api.searchNodes(input, success = { predictions ->
                nodePredictionList = predictions
                nodePredictionList = ArrayList(nodePredictionList.take(5))
                completion()
            }, failure = { _, _ ->
                nodePredictionList = ArrayList()
                completion()
            })
        }
    }

    private fun getLocalNodeSuggestion(input: String, completion: () -> Unit) {
        // Nodes are appended with no five-item cap, using either all nodes or the geoDataService
        // filter.
        if (input.isEmpty()) {
            nodePredictionList.addAll(Ralbetia.geoDataService.nodes)
        } else {
            nodePredictionList.addAll(Ralbetia.geoDataService.getFilteredNodes(input))
        }
        completion()
    }

    private fun getHistorySuggestion(input : String, completion: () -> Unit) {
        // When no history is stored, the list is left as it is and completion is not called. Typed
        // input keeps up to five names that match, while empty input keeps the whole stored list.
        LocationHistoryManager.getStoredSuggestions()?.let {
            if(input.count() == 0) {
                historyPredictionList = it
            } else {
                historyPredictionList = ArrayList(it.filter {
                    it.name.contains(input, true, true)
                }.take(5))
            }
            completion()
        }
    }

    private fun refresh() {
        // Network callbacks may arrive off the main thread, so the list rebuild and the notify are
        // both posted to the UI thread.
        context.runOnUiThread {
            // The display order is geolocation, favorites, history, nodes, then Google. For
            // example, blank input puts "use my location" at index 0.
            suggestionsList.clear()
            suggestionsList.addAll(geoLocationPredictionList)
            suggestionsList.addAll(favoritesPredictionList)
            suggestionsList.addAll(historyPredictionList)
            suggestionsList.addAll(nodePredictionList)
            suggestionsList.addAll(googlePredictionList)
            notifyDataSetChanged()
        }
    }
}
