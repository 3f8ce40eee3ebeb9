package io.ralbetia.padamvx.bookingsearch.autocomplete

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.log.Logger
import io.ralbetia.models.backend.PPosition
import io.ralbetia.padamvx.BuildConfig
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.LocationHistoryManager
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.utils.map.MapTools
import io.ralbetia.padamvx.utils.map.PositionManager
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PositionType
import io.ralbetia.utils.hide
import io.ralbetia.utils.show
import kotlinx.android.synthetic.main.activity_autocomplete.*

/**
 * Activity querying the best address for a search
 */
class SearchAutocompleteActivity : ActivityNode(), AutocompleteDelegate {

    companion object {
        private const val EXTRA_HASHMAP = "extra-hashmap"
        private const val EXTRA_IS_FROM_INPUT = "extra-is-from-input"
        private const val EXTRA_FAVORITE_POSITION = "extra-favorite-position"
        private const val EXTRA_INPUT = "extra-input"
        private const val REQUEST_CODE_PERMISSION_LOCATION = 1
    }

    override val name = "Activity_AUTOCOMPLETE"
    val suggestionsList = arrayListOf<LocationPosition>()

    private val screenName = PVXAnalyticsManager.Screen.SEARCH_ADDRESS.rawValue()

    // True if input is departure, false if it is destination, null if it is favorite position
    private var isFromInput: Boolean? = null
    private var favoritePosition: Int? = null // used to set the address of a favorite position
    private var textWatcher: TextWatcher? = null // text watcher currently registered on the edit text

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_autocomplete)
        // initialize the toolbar and go back to the previous activity
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // initView() runs once here, so returning to this screen keeps the current state.
        initView()
    }

    // Back click behavior
    override fun onBackPressed() {
        // Analytics is tracked after the activity has started finishing. The toolbar path below
        // tracks before finishing instead.
        super.onBackPressed()
        back()
    }

    // toolbar back click
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            back()
            super.onBackPressed()
        }

        // Every menu item is reported as handled, including ones other than home.
        return true
    }

    /**
     * Analytics tracking
     */
    private fun back() {
        Ralbetia.analyticsManager?.trackClic(screenName, getString(R.string.CLOSE))
    }

    /******************************
     * SETTINGS INIT VIEW ELEMENTS
     * ***********************************
     */

    /**
     * Initialize view elements
     */
    private fun initView() {
        initClearIcon()
        initEditText()
    }

    /**
     * Clear icon initilization
     */
    private fun initClearIcon() {
        setClearIcon()
        hideClearIcon()
    }

    /**
     * Set the edit text clear icon
     */
    private fun setClearIcon() {
        imageView_clear_autocomplete.setImageDrawable(
                ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_grey_cross
                )
        )
    }

    /**
     * Hide the clear icon
     */
    private fun hideClearIcon() = imageView_clear_autocomplete.hide()

    /**
     * Display the clear icon
     */
    private fun showClearIcon() {
        imageView_clear_autocomplete.show()
        manageOnClickClearAutocomplete()
    }

    /**
     * Clear icon click management
     */
    private fun manageOnClickClearAutocomplete() {
        imageView_clear_autocomplete.setOnClickListener {
            editext_autocomplete.text.clear()
            // A new adapter is created on each clear, and its text watcher replaces the previous
            // one.
            initSuggestions()
        }
    }

    /**
     * EditText initialization
     */
    private fun initEditText() {
        val intent = intent.getSerializableExtra(EXTRA_HASHMAP)
        // The extras are expected as a single serialized HashMap. If it is absent or of another
        // type, none of the edit text, suggestions or listeners are set up.
        if (intent is HashMap<*, *>) {
            val data = intent as HashMap<String, Any>

            // A missing key yields null, which is what selects favorite mode. A value of another
            // type throws ClassCastException.
            isFromInput = data[EXTRA_IS_FROM_INPUT] as Boolean?
            favoritePosition = data[EXTRA_FAVORITE_POSITION] as Int?

            initPageTitle()
            initAutocompleteEditTextIcon()
            setDataInAutocompleteText(data)
            initAutocompleteFocus()
            initSuggestions()
            manageOnClickSuggestion()
        }
    }

    /**
     * Page title initialization
     */
    private fun initPageTitle() {
        var title = isFromInput?.let {
            if (it) getString(R.string.TITLE_YOUR_DEPARTURE_RIDE) else getString(R.string.TITLE_YOUR_ARRIVAL_RIDE)
        } ?: name

        // Favorite mode overrides the departure or destination title, even when isFromInput is
        // also set.
        if (favoritePosition != null) {
            title = getString(R.string.TITLE_FAVORITES)
        }

        setPageTitle(title)
    }

    /**
     * Request edit text focus
     */
    private fun initAutocompleteFocus() {
        // Focus, and therefore the keyboard, is only requested in the addresses-and-nodes
        // autocomplete mode.
        if (BuildConfig.AUTOCOMPLETE_MODE == AutocompleteAdapter.AutocompleteMode.ADDRESSES_AND_NODES) {
            editext_autocomplete.requestFocus()
        }
    }

    /**
     * Edit text icon setting
     */
    private fun initAutocompleteEditTextIcon() {
        var ic = when (isFromInput) {
            null -> R.drawable.ic_search
            true -> R.drawable.dot_departure
            false -> R.drawable.dot_arrival
        }
        // The favorite icon takes precedence over the departure and arrival dots, matching the
        // title rule.
        if (favoritePosition != null) {
            ic = R.drawable.ic_favorite
        }
        setAutocompleteEditTextIcon(ic)
    }

    /**
     * Set given icon on the edit text
     * @param idRes icon drawable resource id
     */
    private fun setAutocompleteEditTextIcon(idRes: Int) {
        editext_autocomplete
                .setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, idRes), null, null, null)
        editext_autocomplete
                .compoundDrawablePadding =
                resources.getDimensionPixelOffset(R.dimen.abc_button_padding_horizontal_material)
    }

    /**
     * Set the given location suggestion icon on the edit text
     * @param location location suggestion
     */
    private fun setEditTextSuggestionIcon(location: LocationPosition) {
        val icRes = when (location.type) {
            PositionType.GEOLOCATION, PositionType.HISTORY, PositionType.GOOGLE, PositionType.MAP ->
                isFromInput?.let {
                    if (it) R.drawable.dot_departure else R.drawable.dot_arrival
                }
            PositionType.NODE -> isFromInput?.let {
                if (it) R.drawable.ralbetia_ic_node_pickup else R.drawable.ralbetia_ic_node_dropoff
            }
            PositionType.FAVORITE -> R.drawable.ic_favorite
        }
        // In favorite mode (isFromInput null), every type except FAVORITE yields no icon, and the
        // current icon is kept.
        icRes?.run { setAutocompleteEditTextIcon(icRes) }
    }

    /**
     * Set suggestions
     */
    private fun initSuggestions() {
        val adapter = setSuggestionsAdapter()
        manageAutocompleteEditText(adapter)
    }

    /**
     * Set the departure or destination address if user has already entered it
     * @param data extras input data
     */
    private fun setDataInAutocompleteText(data: HashMap<String, Any>) {
        // The favorite hint is applied after this one, so it wins when both values are present.
        if (isFromInput != null) {
            isFromInput?.let {
                editext_autocomplete.hint =
                        getString(if (it) R.string.PLACEHOLDER_DEPARTURE else R.string.PLACEHOLDER_DESTINATION)
            }
        }
        if (favoritePosition != null) {
            editext_autocomplete.hint = getString(R.string.PLACEHOLDER_ADDRESS)
        }
        val inputData = getInputData(data)
        inputData?.let {
            editext_autocomplete.setText(it, TextView.BufferType.EDITABLE)
            // The cursor is placed after the prefilled text so typing continues at the end.
            editext_autocomplete.setSelection(it.length)
            showClearIcon()
        }
    }

    /**
     * Set the adapter in the suggestions recycler view
     */
    private fun setSuggestionsAdapter(): AutocompleteAdapter {
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The adapter writes into suggestionsList, which is shared with every adapter created by
        // later calls.
        val adapter = AutocompleteAdapter(this, this, suggestionsList)
        recycler_suggestions.layoutManager = LinearLayoutManager(this)
        recycler_suggestions.adapter = adapter
        if (recycler_suggestions.itemDecorationCount == 0) recycler_suggestions.addItemDecoration(dividerItemDecoration)
        // This loads the initial suggestions before any text is typed.
        adapter.getSuggestion()
        return adapter
    }

    /**
     * Get the input data if exists
     * @param data extras input data
     * @return data input string
     */
    private fun getInputData(data: HashMap<String, Any>): String? {
        if (data.containsKey(EXTRA_INPUT)) {
            // A non-String value under this key throws ClassCastException.
            return data[EXTRA_INPUT] as String
        }
        return null
    }

    /**
     * Set the manager of the user's click on a location suggestion.
     * This can be an address or a node for instance.
     * @param location location suggestion
     * @param result closure inviking the best location position found
     */
    private fun setLocationPosition(location: LocationPosition, result: ((LocationPosition?) -> Unit)) {
        when (location.type) {
            PositionType.GEOLOCATION -> {
                Ralbetia.analyticsManager?.trackClic(screenName, getString(R.string.CURRENT_LOCATION))
                // Null results are filtered out here, so on failure the callback passed to
                // setLocationPosition is never called and itemSelected does not reach its
                // initView() branch.
                getGeolocationAddress(location, result = { if (it != null) result(it) })
            }
            PositionType.GOOGLE -> {
                Ralbetia.analyticsManager?.trackClic(screenName, getString(R.string.ADDRESS))
                getAddressLocation(locationSuggestion = location, result = { if (it != null) result(it) })
            }
            PositionType.HISTORY -> {
                Ralbetia.analyticsManager?.trackClic(screenName, getString(R.string.HISTORY))
                // A history entry without a place id is used as stored. One with a place id has
                // its coordinates fetched again from the place id.
                if (!location.position.hasPlaceId()) {
                    result(location)
                } else {
                    getAddressLocation(locationSuggestion = location, result = { if (it != null) result(it) })
                }
            }
            PositionType.NODE -> {
                Ralbetia.analyticsManager?.trackClic(screenName, getString(R.string.BUS_STOP))
                result(location)
            }
            // MAP suggestions are not handled on this screen and throw if selected.
            PositionType.MAP -> throw NotImplementedError()
            PositionType.FAVORITE -> {
                Ralbetia.analyticsManager?.trackClic(screenName, getString(R.string.FAVORITE_ADDRESS))
                result(location)
            }
        }
    }

    /**
     * Get a position name from a location
     * @param locationPosition location position
     * @return location name from its positon
     */
    private fun getLocationName(locationPosition: LocationPosition): String {
        return when (locationPosition.type) {
            PositionType.NODE, PositionType.GEOLOCATION, PositionType.MAP -> locationPosition.name
            PositionType.HISTORY, PositionType.GOOGLE, PositionType.FAVORITE -> locationPosition.position.address
        }
    }

    /**
     * Save location, save it as favorite and stop activity
     */
    private fun setData(location: LocationPosition) {
        isFromInput?.let {
            if (it) {
                Ralbetia.bookingSearchService.setDeparture(location)
            } else {
                Ralbetia.bookingSearchService.setDestination(location)
            }
        }
        // The favorite slot index comes from the launch extras, and the position is stored at that
        // slot.
        favoritePosition?.let {
            Ralbetia.setUserFavorite(location.position, it)
        }
        finish()
    }

    /**
     * Trigger request to latitude and longitude business logic
     * @param locationSuggestion location suggestions
     * @param result closure inviking the location with its coordinates, or null on failure
     */
    private fun getAddressLocation(locationSuggestion: LocationPosition, result: ((LocationPosition?) -> Unit)) {
        // Both !! assertions throw if no Google API client is set or the suggestion has no place
        // id. Only GOOGLE and place-id-bearing HISTORY entries reach this call.
        Ralbetia.googleAPI.getPlaceCoordinatesFromPlaceId(locationSuggestion.position.googlePlaceId!!,
                { geoLatitude, geoLongitude ->
                    locationSuggestion.position.latitude = geoLatitude
                    locationSuggestion.position.longitude = geoLongitude
                    result(locationSuggestion)
                },
                {
                    Logger.v(TAG, "Failed to find coordinate")
                    result(null)
                }
        )
    }

    /**
     * Trigger request to address business logic
     * @param result closure inviking location suggestions
     */
    private fun getGeolocationAddress(locationSuggestion: LocationPosition, result: ((LocationPosition?) -> Unit)) {
        if (PositionManager.isPermissionGranted(this)) {
            // When locate succeeds with a null location, result is never invoked, so the caller
            // gets no callback at all on that path.
            PositionManager.locate(this, { location ->
                if (location != null) {
                    result(PPosition(
                            PositionType.GEOLOCATION,
                            locationSuggestion.name,
                            PositionManager.getAddressFromLocation(this, location),
                            location.latitude,
                            location.longitude
                    )
                    )
                }
            }, {
                result(null)
            })
        } else {
            PositionManager.requestPositionPermissions(this)
            Ralbetia.analyticsManager?.track(
                    PVXAnalyticsManager.View.NATIVE_POPUP.rawValue(),
                    PAnalyticsManager.EventType.APPEAR,
                    hashMapOf(
                            PAnalyticsManager.DataType.FROM.content to screenName,
                            PAnalyticsManager.DataType.TYPE.content to getString(R.string.GEOLOCATION)
                    )
            )
            // result(null) here reaches the caller before the user answers the permission dialog.
            // The lookup is retried from onRequestPermissionsResult instead.
            result(null)
        }
    }

    /**
     * Auto-completion manager after text edition
     * @param adapter autocompletion suggestions adapter
     */
    private fun manageAutocompleteEditText(adapter: AutocompleteAdapter) {
        textWatcher?.let { editext_autocomplete.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // showClearIcon() also sets the click listener again on every keystroke.
                // Re-setting it only replaces the previous listener.
                showClearIcon()
                // A null CharSequence becomes the string "null" through toString().
                adapter.getSuggestion(s.toString())
            }
        }
        textWatcher = watcher
        editext_autocomplete.addTextChangedListener(watcher)
    }

    /**
     * Manage user click on a location suggestion
     */
    private fun manageOnClickSuggestion() {
        editext_autocomplete.setOnEditorActionListener { _, actionNumber, _ ->
            if (actionNumber == EditorInfo.IME_ACTION_DONE) {
                val locationPositionEditText = editext_autocomplete.text.toString()
                // Free text is passed to the booking search service as is, without resolving to
                // coordinates. In favorite mode nothing is saved and the activity just closes.
                if (locationPositionEditText.isNotEmpty()) {
                    isFromInput?.let {
                        if (it) {
                            Ralbetia.bookingSearchService.setDeparture(locationPositionEditText)
                        } else {
                            Ralbetia.bookingSearchService.setDestination(locationPositionEditText)
                        }
                    }
                    finish()
                } else {
                    Toast.makeText(this, getText(R.string.FLOW_HELPER_NO_ADDRESS_ENTERED), Toast.LENGTH_SHORT).show()
                }
                // Returning true consumes the DONE action. Other actions return false so default
                // handling still runs.
                return@setOnEditorActionListener true
            }

            return@setOnEditorActionListener false
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            // Only the first requested permission and its result are checked. An empty result
            // array, which can come back when the request is interrupted, falls through to the
            // explanation dialog instead of indexing out of bounds.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION) {

                // This starts a fresh geolocation lookup with a new GEOLOCATION suggestion,
                // because the suggestion that triggered the permission request is not kept.
                getGeolocationAddress(PPosition(PositionType.GEOLOCATION, getString(R.string.LABEL_MY_LOCATION)),
                        result =
                        { position ->

                            if (position == null) {
                                Toast.makeText(this, "Adresse introuvable", Toast.LENGTH_LONG).show()
                            } else {
                                // setData already calls finish(), so finish() runs twice.
                                setData(position)
                                finish()
                            }
                        })

            } else {
                MapTools.showWhyGeolocateMeDialog(this)
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Select a location suggestion
     * @param location selected location
     */
    override fun itemSelected(location: LocationPosition) {
        setLocationPosition(location) { locationPosition ->
            if (locationPosition != null) {
                // The name comes from the original suggestion, not the resolved one, because NODE,
                // GEOLOCATION and MAP use the display name while the others use the address.
                val locationName = getLocationName(location)
                editext_autocomplete.setText(locationName, TextView.BufferType.EDITABLE)
                setEditTextSuggestionIcon(locationPosition)
                LocationHistoryManager.saveSuggestion(locationPosition)
                setData(locationPosition)
                // This returns early so initView() below only runs when no location was resolved.
                return@setLocationPosition
            }
            // initView() is called again after a null result, which replaces the text watcher and
            // keeps the one divider decoration.
            initView()
        }
    }
}
