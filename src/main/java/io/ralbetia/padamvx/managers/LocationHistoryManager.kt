/*
 * Keeps a short, most-recent-last history of chosen locations as a JSON array in
 * App.ralbetiaStorage and turns it back into location objects. Saving removes an identical earlier
 * entry before appending, and reading relabels every entry as history.
 */
package io.ralbetia.padamvx.managers

import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PPosition
import io.ralbetia.padamvx.App
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PositionType
import io.ralbetia.utils.getOptionnalString
import org.json.JSONArray

class LocationHistoryManager {

    companion object {
        private const val MAX_SUGGESTION_HISTORY_ITEMS = 5

        fun saveSuggestion(suggestion: LocationPosition) {
            // Geolocation results are never recorded.
            if(suggestion.type != PositionType.GEOLOCATION) {
                val currentSuggestions = App.ralbetiaStorage.storedSuggestions

                if (currentSuggestions == null)
                    createSuggestionList(suggestion)
                else {
                    for (i in 0 until currentSuggestions.length())
                        // Entries are equal only when their JSON strings match exactly; the first
                        // match is removed, so re-selecting a location moves it to the end.
                        if (suggestion.json.toString() == currentSuggestions.getJSONObject(i).toString()) {
                            currentSuggestions.remove(i)
                            break
                        }
                    currentSuggestions.put(suggestion.json)
                    // Drop the oldest entry once the history is full
                    if (currentSuggestions.length() > MAX_SUGGESTION_HISTORY_ITEMS)
                        // With five stored entries [A,B,C,D,E], saving F gives six, so A is
                        // dropped; saving C instead first removes C and ends with [A,B,D,E,C].
                        currentSuggestions.remove(0)

                    App.ralbetiaStorage.saveSuggestions(currentSuggestions.toString())
                }
            }
        }

        fun getStoredSuggestions(): ArrayList<LocationPosition>? {
            // Returns null when nothing is stored, and an empty list when every stored entry lacks
            // a position_type, since those entries are skipped.
            val currentSuggestions = App.ralbetiaStorage.storedSuggestions ?: return null
            val result = ArrayList<LocationPosition>()

            for (i in 0 until currentSuggestions.length()) {
                val objItem = currentSuggestions.getJSONObject(i)
                if (objItem.getOptionnalString("position_type") != null) {
                    // NODE entries become PNode and all other types become PPosition; an unknown
                    // type name makes valueOf throw.
                    val className = when (PositionType.valueOf(objItem.getOptionnalString("position_type")!!)) {
                        PositionType.NODE -> PNode(objItem)
                        PositionType.FAVORITE -> PPosition(objItem)
                        PositionType.HISTORY -> PPosition(objItem)
                        PositionType.GOOGLE -> PPosition(objItem)
                        PositionType.GEOLOCATION -> PPosition(objItem)
                        PositionType.MAP -> PPosition(objItem)
                    } as LocationPosition

                    className.type = PositionType.HISTORY
                    result.add(className)
                }
            }

            return result
        }

        fun clearSuggestionHistory() = App.ralbetiaStorage.clearSuggestions()

        private fun createSuggestionList(suggestion: LocationPosition) {
            val suggestionList = JSONArray().apply { put(suggestion.json) }
            App.ralbetiaStorage.saveSuggestions(suggestionList.toString())
        }
    }

}
