/*
 * Tracks a ride booking search as it is built up step by step, then runs it against the API and
 * keeps the results. Each setter changes the shared `Search` or the selected node and then calls
 * `updateState`, which works out a `State` from that data and tells the delegate. `back` undoes
 * one step, chosen by the current state. `searchRequest` needs the stored state to be
 * `PARAMETERS_SET` or `PROPOSITIONS`. It calls the multi-date or the single-date API and turns
 * each result into a `SearchResponse`. The delegate and the API manager are held only weakly.
 */
package io.ralbetia.services

import io.ralbetia.api.PAPIManager
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PFixedLineProposition
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PPosition
import io.ralbetia.models.backend.PRequestInfo
import io.ralbetia.models.backend.PRestError
import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.utils.isFullOfPRestError

import java.lang.ref.WeakReference
import java.util.Date

class PBookingSearchService(api: PAPIManager) {

    /**
     * Held weakly, so once the delegate is collected, state changes are no longer reported and
     * nothing else happens.
     */
    private var delegate: WeakReference<PBookingSearchServiceDelegate>? = null

    /**
     * If the API manager has been collected, `searchRequest` makes no call, and neither `success`
     * nor `failure` is invoked.
     */
    private val apiDelegate: WeakReference<PAPIManager> = WeakReference(api)

    /**
     * Public and replaceable. `cleanData` swaps in a fresh `Search`, so outside references to the
     * old instance stop tracking the service.
     */
    var search: Search = Search()

    private var selectedNode: PNode? = null

    /**
     * Only `updateState` writes this. `searchRequest` checks this stored value, not
     * `currentState`, so it must be refreshed after any direct change to `search`.
     */
    var state: State = State.INITIAL

    private val hasSelectedNode: Boolean
        get() = selectedNode != null


    /**
     * Checks run in priority order, not in enum order. Example: with departure and destination set
     * and dates non-empty, the result is `PARAMETERS_SET`. If a response also has propositions, it
     * is `PROPOSITIONS`. If both positions are set but dates are empty and the type is not
     * `NEXT_SERVICE`, the result is `INITIAL`, because each single-position check needs the other
     * position to be null.
     */
    private val currentState: State
        get() = when {
            search.isLookingFixedLineDetails() -> State.FIXED_LINES_DETAILS
            hasSelectedNode -> State.NODE_SELECTION
            search.hasPropositions() -> State.PROPOSITIONS
            search.isSearchReady() -> State.PARAMETERS_SET
            search.isDestinationComplete() -> State.DESTINATION_SET
            search.isDepartureComplete() -> State.DEPARTURE_SET
            else -> State.INITIAL
        }

    /**
     * Stores the derived state before notifying, so the delegate reads the same value from
     * `state`.
     */
    private fun updateState() {
        this.state = this.currentState
        delegate?.get()?.didUpdate(this.state)
    }

    /**
     * Does not call `updateState`. `state` keeps its old value and the delegate is not told until
     * a later setter or `refreshState`.
     */
    fun cleanData() {
        this.search = Search()
        this.selectedNode = null
    }

    /**
     * Clears only the data that produced the current state, so the next derived state is the one
     * below it. The only exceptions are `PARAMETERS_SET`, which resets everything, and `INITIAL`,
     * which changes nothing.
     */
    fun back() {
        when (currentState) {
            PBookingSearchService.State.PROPOSITIONS -> {
                this.search.responses = emptyList()
            }
            // Going back from ready parameters wipes both positions and returns seats and dates to
            // the same defaults a new `Search` starts with.
            PBookingSearchService.State.PARAMETERS_SET -> {
                this.search.departure = null
                this.search.destination = null
                this.search.requestedAccessSeats = null
                this.search.requestedStandardSeats = 1
                this.search.requestedDates = listOf(Date())
            }
            PBookingSearchService.State.DEPARTURE_SET -> {
                this.search.departure = null
            }
            PBookingSearchService.State.DESTINATION_SET -> {
                this.search.destination = null
            }
            PBookingSearchService.State.NODE_SELECTION -> {
                this.selectedNode = null
            }
            // This state only arises when some selected response holds a fixed-line proposition,
            // so the lookup finds one here.
            PBookingSearchService.State.FIXED_LINES_DETAILS -> {
                this.getSelectedSearchResponse().propositionSelected = null
            }
            else -> {
            }
        }

        this.updateState()
    }

    fun resetPositions() {
        this.search.departure = null
        this.search.destination = null
        this.selectedNode = null
        this.updateState()
    }

    fun resetDates() {
        this.search.requestedDates = listOf(Date())
        this.updateState()
    }


    fun removePropositions() {
        this.search.responses = emptyList()
        this.updateState()
    }


    /**
     * Replaces any earlier delegate, because only one is kept.
     */
    fun set(delegate: PBookingSearchServiceDelegate) {
        this.delegate = WeakReference(delegate)
    }

    fun setDeparture(address: String) {
        // An empty address clears the position instead of storing a blank one.
        if (address.isEmpty()) {
            this.search.departure = null
        } else {
            val departure = PPosition()
            departure.address = address
            this.search.departure = departure
        }

        this.updateState()
    }

    fun setDestination(address: String) {
        if (address.isEmpty()) {
            this.search.destination = null
        } else {
            val destination = PPosition()
            destination.address = address
            this.search.destination = destination
        }

        this.updateState()
    }

    /**
     * Only the coordinates are filled in; the address of the new `PPosition` is left at its
     * default.
     */
    fun setDeparture(latitude: Double, longitude: Double) {
        val departure = PPosition()
        departure.latitude = latitude
        departure.longitude = longitude
        this.search.departure = departure
        this.updateState()
    }

    fun setDestination(latitude: Double, longitude: Double) {
        val destination = PPosition()
        destination.latitude = latitude
        destination.longitude = longitude
        this.search.destination = destination
        this.updateState()
    }

    fun setDeparture(position: LocationPosition) {
        this.search.departure = position
        this.updateState()
    }

    fun setDestination(position: LocationPosition) {
        this.search.destination = position
        this.updateState()
    }

    fun setDeparture(node: PNode) {
        this.search.departure = node
        this.updateState()
    }

    fun setDestination(node: PNode) {
        this.search.destination = node
        this.updateState()
    }

    fun setDates(dates: List<Date>) {
        this.search.requestedDates = dates
        this.updateState()
    }

    fun setRequestedSeats(value: Int) {
        this.search.requestedStandardSeats = value
        this.updateState()
    }

    fun setRequestedAccessSeats(value: Int) {
        this.search.requestedAccessSeats = value
        this.updateState()
    }

    fun setTimeRestriction(timeRestriction: TimeRestrictionType) {
        this.search.timeRestriction = timeRestriction
        this.updateState()
    }

    fun setRequestType(requestType: RequestType) {
        this.search.requestType = requestType
        this.updateState()
    }

    fun setSelectedNode(node: PNode?) {
        this.selectedNode = node
        this.updateState()
    }

    fun getSelectedNode(): PNode? {
        return this.selectedNode
    }

    fun setSearch(departure: LocationPosition, destination: LocationPosition) {
        this.search.departure = departure
        this.search.destination = destination
        this.updateState()
    }

    fun setFixedLinePropositionSelected(proposition: PFixedLineProposition) {
        this.getSelectedSearchResponse().propositionSelected = proposition
        this.updateState()
    }

    fun refreshState() {
        updateState()
    }

    fun swapPositions() {
        // Either side may be null. Swapping a lone departure, for example, turns `DEPARTURE_SET`
        // into `DESTINATION_SET`.
        val s = this.search
        val temp = s.departure
        s.departure = s.destination
        s.destination = temp
        this.updateState()
    }

    /**
     * Leaves exactly one response selected when the argument is in the list, and none otherwise.
     * The match uses `SearchResponse` equality, which is by reference because that class does not
     * override `equals`. Does not call `updateState`.
     */
    fun selectSearchResponse(searchResponse: SearchResponse) {
        for (it in search.responses) {
            it.selected = false
            if (it == searchResponse) {
                it.selected = true
            }
        }
    }

    fun isSelectedSearchResponseExist(): Boolean {
        for (it in search.responses) {
            if (it.selected) {
                return true
            }
        }

        return false
    }

    /**
     * Returns the first selected response. Throws `NoSuchElementException` when none is selected,
     * so callers such as `back` and `setFixedLinePropositionSelected` depend on a prior selection.
     */
    fun getSelectedSearchResponse(): SearchResponse {
        for (it in search.responses) {
            if (it.selected) {
                return it
            }
        }

        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

    fun searchRequest(
        success: (message: String?) -> Unit,
        failure: (errorMessage: String, errorCode: Int) -> Unit
    ) {
        // 3333 is the code returned for this early failure. No API call is made and no data is
        // changed.
        if (this.state != State.PARAMETERS_SET && this.state != State.PROPOSITIONS) {
            failure("Missing data to make search request", 3333)
            return
        }

        this.search.responses = emptyList()
        // Recomputed on every request, for example 2 standard seats plus 1 access seat gives 3.
        // `totalSeats` is what the API receives as the seat count.
        this.search.totalSeats = search.requestedStandardSeats

        this.search.requestedAccessSeats?.let {
            this.search.totalSeats += it
        }

        // More than one requested date goes to the multi-date endpoint. Its callback stores the
        // responses but does not call `updateState`, unlike the single-date path.
        if (this.search.isMultidate()) {
            this.apiDelegate.get()?.getRidesMultinodeForMultidate(
                search.requestType,
                search.totalSeats,
                this.search.requestedAccessSeats,
                this.search.requestedDates,
                search.timeRestriction,
                this.search.departure?.position,
                this.search.departure?.locationId,
                this.search.destination?.position,
                this.search.destination?.locationId
            ) { searchRrequests ->

                val searchResponses = ArrayList<SearchResponse>()

                for (entrySet in searchRrequests.entries) {
                    var searchResponse: SearchResponse

                    // Each map entry is keyed by its date. An error value becomes a response with
                    // no propositions and a non-null `errorCode`, so `isSuccess` reports false.
                    if (entrySet.value is PRestError) {
                        searchResponse = SearchResponse(
                            entrySet.key, emptyList(),
                            message = (entrySet.value as PRestError).message,
                            errorCode = (entrySet.value as PRestError).code
                        )
                    } else {
                        // A successful entry maps "propositions" and "search_request" (and "message" when sent)
                        searchResponse = SearchResponse(
                            entrySet.key,
                            (entrySet.value as Map<*, *>)["propositions"] as List<PRideProposition>,
                            (((entrySet.value as Map<*, *>)["search_request"] as PRequestInfo)),
                            (entrySet.value as Map<*, *>)["message"] as String?
                        )
                    }

                    searchResponses.add(searchResponse)
                }

                this.search.responses = searchResponses

                // When `isFullOfPRestError` holds for the values, the responses stay stored, but
                // only the first entry's error is passed to `failure`.
                if (searchRrequests.values.toList().isFullOfPRestError()) {
                    val e = searchRrequests.values.toList().first() as PRestError
                    failure(e.message, e.code)
                    return@getRidesMultinodeForMultidate
                }

                // Mixed or fully successful results report success with an empty message. No
                // response is marked selected here.
                success("")
            }
        } else {
            // `NEXT_SERVICE` searches from now and ignores the requested dates. Other types use
            // the first date, which `PARAMETERS_SET` guarantees is present because
            // `isDateComplete` requires it for them.
            val searchDate = if (this.search.requestType == RequestType.NEXT_SERVICE) {
                Date()
            } else {
                this.search.requestedDates.first()
            }

            this.apiDelegate.get()?.getRidesMultinode(
                this.search.requestType,
                this.search.totalSeats,
                this.search.requestedAccessSeats,
                searchDate,
                this.search.timeRestriction,
                this.search.departure?.position,
                this.search.departure?.locationId,
                this.search.destination?.position,
                this.search.destination?.locationId,
                ParametersManager.isFixedLinesEnabled(),
                { bookingInfo: PRequestInfo?, standardNodes, alternativeNodes: List<PRideProposition>, message: String? ->
                    this.search.responses = listOf(
                        SearchResponse(searchDate, alternativeNodes, bookingInfo, message, selected = true)
                    )

                    // `success` runs before `updateState`, so inside the callback `state` still
                    // holds the pre-search value. The single response is pre-selected for
                    // `getSelectedSearchResponse`.
                    success(message)

                    updateState()
                }
            ) { message, code ->
                this.search.responses = listOf(
                    SearchResponse(
                        searchDate,
                        emptyList(),
                        message = message,
                        errorCode = code
                    )
                )

                // The error is stored as a one-element response list before `failure` runs, then
                // the state is refreshed.
                failure(message, code)

                updateState()
            }
        }
    }

    /**
     * Never set directly from outside the class. `currentState` derives each value from `Search`
     * and the selected node.
     */
    enum class State {
        INITIAL,
        NODE_SELECTION,
        DEPARTURE_SET,
        DESTINATION_SET,
        PARAMETERS_SET,
        PROPOSITIONS,
        FIXED_LINES_DETAILS
    }

    /**
     * Mutable search parameters plus the responses of the last request. Defaults are one standard
     * seat, today as the only date, the `DEPARTURE` restriction and `NEXT_SERVICE`.
     */
    class Search {

        var departure: LocationPosition? = null
        var destination: LocationPosition? = null
        var requestedAccessSeats: Int? = null
        var totalSeats: Int = 0
        var requestedDates = listOf<Date>(Date())
        var timeRestriction = TimeRestrictionType.DEPARTURE
        var requestType = RequestType.NEXT_SERVICE
        var requestedStandardSeats: Int = 1

        var responses: List<SearchResponse> = listOf()

        /**
         * True only when a response that is both selected and holding a chosen
         * `PFixedLineProposition` exists. This check outranks every other state.
         */
        fun isLookingFixedLineDetails(): Boolean {
            if (this.responses.isNotEmpty()) {
                for (response in this.responses) {
                    if (response.selected && response.propositionSelected is PFixedLineProposition) {
                        return true
                    }
                }
            }

            return false
        }

        /**
         * With `NEXT_SERVICE`, an empty date list still counts as complete, because that path
         * searches from the current time.
         */
        fun isDateComplete(): Boolean {
            return this.requestedDates.isNotEmpty() || this.requestType === RequestType.NEXT_SERVICE
        }

        fun isMultidate(): Boolean {
            return this.requestedDates.size > 1
        }

        fun hasPropositions(): Boolean {
            return responses.any { it.propositions.isNotEmpty() }
        }

        fun responseHasPropositions(searchResponse: SearchResponse): Boolean {
            return searchResponse.propositions.isNotEmpty()
        }

        /**
         * True only for departure without destination. Both set counts as neither departure-only
         * nor destination-only.
         */
        fun isDepartureComplete(): Boolean {
            return this.departure != null && this.destination == null
        }

        fun isDestinationComplete(): Boolean {
            return this.destination != null && this.departure == null
        }

        fun isSearchReady(): Boolean {
            return this.destination != null && this.departure != null && this.isDateComplete()
        }

        fun removeResponse(searchResponse: SearchResponse) {
            val newSearchResponsesList = this.responses.toMutableList()
            newSearchResponsesList.remove(searchResponse)
            this.responses = newSearchResponsesList
        }

        fun getOnlySuccessfulResponses(): List<SearchResponse> {
            return this.responses.filter { it.isSuccess() }
        }

        /**
         * Reads the responses of the service held by `Ralbetia`, not this instance's own list.
         * Responses without booking info are skipped.
         */
        fun getPropositionsWithData(): HashMap<Int, PRideProposition> {

            val selections = hashMapOf<Int, PRideProposition>()

            for (searchResponse in Ralbetia.bookingSearchService.search.responses) {
                val bookingInfo = searchResponse.bookingInfo ?: continue

                val ride: PRideProposition =
                    if (searchResponse.propositionSelected == null) {
                        // With no explicit choice, the first proposition is used. This throws
                        // `NoSuchElementException` when a response has booking info but an empty
                        // proposition list.
                        searchResponse.propositions.first()
                    } else {
                        searchResponse.propositionSelected!!
                    }

                // Keyed by request info id, so responses sharing an id keep only the last ride.
                selections[bookingInfo.id] = ride
            }

            return selections
        }
    }

    /**
     * Plain class without `equals` override, so list `remove` and `==` match only the same
     * instance.
     */
    class SearchResponse(
        val date: Date,
        val propositions: List<PRideProposition>,
        val bookingInfo: PRequestInfo? = null,
        val message: String? = null,
        val errorCode: Int? = null,
        var selected: Boolean = false,
        var propositionSelected: PRideProposition? = null
    ) {

        /**
         * Success is judged only by the absence of an error code. A response with no propositions
         * still counts as successful.
         */
        fun isSuccess(): Boolean {
            return this.errorCode == null
        }
    }

}
