/*
 * A single SharedPreferences store for the app's data on the device, also serving as the
 * ParametersDelegate and TutorialDelegate the SDK managers use. Strings hold JSON text, while
 * tutorials and map settings hold booleans. Every write goes through apply, so it is visible in
 * memory at once and reaches the disk in the background.
 */
package io.ralbetia.padamvx

import android.content.Context
import io.ralbetia.managers.parameters.ParametersDelegate
import io.ralbetia.managers.tutorials.TutorialDelegate
import io.ralbetia.models.backend.PMarketingEvent
import io.ralbetia.models.backend.parameters.PServerParameters
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import org.json.JSONArray
import org.json.JSONObject

/**
 * What the app keeps on the device, in one SharedPreferences file: address history, shown in-app
 * notifications, map settings, the fetched parameters and the tutorials already shown.
 */
class RalbetiaStorage(context: Context) : ParametersDelegate, TutorialDelegate {

    /**
     * This is a different file from the user preferences handed to the SDK in App.
     */
    private val prefs = context.getSharedPreferences("io.ralbetia.padamvx.AppPreferences", Context.MODE_PRIVATE)

    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    private fun isMarked(key: String) = prefs.getBoolean(key, false)
    private fun mark(key: String) = prefs.edit().putBoolean(key, true).apply()

    // Address history, as the JSON array LocationHistoryManager builds
    val storedSuggestions: JSONArray? get() = prefs.getString(SUGGESTIONS, null)?.let { JSONArray(it) }
    /**
     * The string is stored as given; storedSuggestions throws JSONException later if it is not a
     * JSON array.
     */
    fun saveSuggestions(suggestions: String) = put(SUGGESTIONS, suggestions)
    fun clearSuggestions() = prefs.edit().remove(SUGGESTIONS).apply()

    // In-app notifications: ids already shown, kept only while the backend still sends them
    val alreadyShownNotifications: ArrayList<Int>?
        get() = prefs.getString(SHOWN_EVENTS, null)?.let { s ->
            JSONArray(s).let { a -> ArrayList((0 until a.length()).map { a.getInt(it) }) }
        }

    /**
     * Keeps only the shown ids still present in events, and writes nothing when none were saved
     * yet: shown [3, 5, 8] with event ids [5, 8, 9] saves [5, 8].
     */
    fun saveShownMarketingEvents(events: ArrayList<PMarketingEvent>) {
        val current = events.map { it.id }
        alreadyShownNotifications?.let { shown -> put(SHOWN_EVENTS, JSONArray(shown.filter { it in current }).toString()) }
    }

    /**
     * Appends the id once, keeping the order: [5] then 9 gives [5, 9], and a second 9 leaves it
     * unchanged.
     */
    fun saveShownMarketingEvent(id: Int) {
        val shown = alreadyShownNotifications ?: arrayListOf()
        if (!shown.contains(id)) shown.add(id)
        put(SHOWN_EVENTS, JSONArray(shown).toString())
    }

    // Map settings: nodes are shown unless the user turned them off
    fun getUserMapSettingsNodeDisplay(): Boolean = prefs.getBoolean(MAP_NODE_DISPLAY, true)
    /**
     * Nodes count as shown until this stores false.
     */
    fun saveMapSettingNodeDisplay(isDisplayed: Boolean) = prefs.edit().putBoolean(MAP_NODE_DISPLAY, isDisplayed).apply()

    // Parameters
    override fun saveParameters(parameters: PServerParameters) = put(SERVER_PARAMETERS, parameters.json.toString())
    override fun saveCurrentTerritoryParameters(parameters: PTerritoryParameters) = put(CURRENT_TERRITORY, parameters.json.toString())
    /**
     * Parses a new PTerritoryParameters on each call, and gives null until a territory has been
     * saved.
     */
    override fun getCurrentTerritoryParameters(): PTerritoryParameters? =
            prefs.getString(CURRENT_TERRITORY, null)?.let { PTerritoryParameters(JSONObject(it)) }

    // Tutorials
    override fun isTutorialRidePropositionMarked() = isMarked(TUTO_RIDE_PROPOSITION)
    /**
     * Marks only ever set true, and nothing here clears them, so a tutorial stays marked until the
     * app data is cleared.
     */
    override fun markTutorialRideProposition() = mark(TUTO_RIDE_PROPOSITION)
    override fun isTutorialRideDetailsPickUpWalkTimeMarked() = isMarked(TUTO_PICKUP_WALK_TIME)
    override fun markTutorialRideDetailsPickUpWalkTime() = mark(TUTO_PICKUP_WALK_TIME)
    override fun isTutorialWaitingPickUpMarked() = isMarked(TUTO_WAITING_PICKUP)
    override fun markTutorialWaitingPickUp() = mark(TUTO_WAITING_PICKUP)
    override fun isTutorialRideAssistanceMarked() = isMarked(TUTO_RIDE_ASSISTANCE)
    override fun markTutorialRideAssistance() = mark(TUTO_RIDE_ASSISTANCE)

    /**
     * These key strings are stored on devices, so renaming one loses the saved value on existing
     * installs.
     */
    companion object {
        private const val SUGGESTIONS = "suggestions"
        private const val SHOWN_EVENTS = "shown-marketing-events"
        private const val MAP_NODE_DISPLAY = "map-settings-node-display"
        private const val SERVER_PARAMETERS = "server-parameters"
        private const val CURRENT_TERRITORY = "current-territory-parameters"
        private const val TUTO_RIDE_PROPOSITION = "tutorial-ride-proposition"
        private const val TUTO_PICKUP_WALK_TIME = "tutorial-pickup-walk-time"
        private const val TUTO_WAITING_PICKUP = "tutorial-waiting-pickup"
        private const val TUTO_RIDE_ASSISTANCE = "tutorial-ride-assistance"
    }
}
