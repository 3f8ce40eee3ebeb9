/*
 * Routes an incoming deeplink either to the splash page with prepared data or back home when the
 * link can't be used. onCreate picks the source: extras that carry a deeplink path, or the
 * intent's Uri, whose last path segment or host names the Deeplink and whose query parameters
 * become a string map. dispatch checks each Deeplink's parameter count and mandatory keys. Search
 * links fill the shared booking search service, possibly after two asynchronous place lookups,
 * while ride-detail and booking links wait for an API callback before opening the splash page. A
 * case that starts nothing calls startOver and finishes the activity.
 */
package io.ralbetia.padamvx.navigation.deeplinks

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PPosition
import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNavigationNode
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.DeepNode
import io.ralbetia.padamvx.navigation.nodes.DeepNodes
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.navigation.startOver
import io.ralbetia.services.PBookingSearchService
import io.ralbetia.services.RequestType
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.isNotNullOrEmpty
import java.util.Date

/**
 * Used to manage system deeplinks.
 */
class DeeplinkDispatcher: ActivityNode(hideActionBar = true) {

    override val name: String
        get() = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras take priority: when hasDeeplinkPath() is true the Uri is not read at all.
        if(hasDeeplinkPath()) dispatchFromIntent()
        else dispatchFromDeeplink()
    }

    /**
     * Retrieve deeplink from [Intent]
     */
    private fun dispatchFromIntent() {
        // A path that is missing or not a String sends the user home, while an unrecognised string
        // path is resolved by getDeeplink and falls back to HOME.
        getData()?.let { data ->
            (data[EXTRA_DEEPLINK_PATH] as? String)?.let{ path -> dispatch(getDeeplink(path), getDeeplinkData() as HashMap<String, Any?>?)} ?: goToHome()
        }
    }

    /**
     * Retrieve deeplink from [Uri]
     */
    private fun dispatchFromDeeplink() {
        intent.data?.let { uri ->
            if(uri.scheme!=null) dispatch(getDeeplinkFromUri(uri), retrieveDataFromDeeplink(uri))
            else goToHome()
        } ?: goToHome()
    }

    private fun goToHome() {
        // finish() closes this dispatcher once startOver has been asked to restart navigation.
        this@DeeplinkDispatcher.startOver()
        finish()
    }

    /**
     * Contains switch of all deeplinks.
     */
    private fun dispatch(deeplink: Deeplink, data: HashMap<String, Any?>?) {
        // Stays true unless a branch takes over navigation. Every branch that navigates or starts
        // an asynchronous call clears it, so the check at the end does not also send the user
        // home.
        var goToHome = true
        when(deeplink) {
            Deeplink.HOME -> {
                //trajet peut ne pas avoir 1de/1de, 1de/1ve, 1ve/1de ou 1ve/1ve
                if(data != null) {
                    // The search case needs at least 2 entries and at most paramList size minus 2,
                    // plus either both addresses or all four coordinates. Four coordinate entries
                    // pass only if paramList has 6 or more entries.
                    if(data.size >= 2 && data.size <= deeplink.paramList!!.size - 2 && hasMandatoryDataForSearchDeeplink(data)) {
                        prepareSearchData(data)
                        goToHome = false
                        // Null data makes wrapDeeplinkData return null, so the splash page gets no
                        // deeplink extras. The search reaches the page through
                        // bookingSearchService, which completeSearch updates later.
                        navigateToSplash(deeplink, null)
                    }
                    // With exactly two entries this check and the search check need different
                    // keys, so at most one of the two branches runs.
                    if (data.size == 2 && hasMandatoryDataForRideDetails(data)) {
                        dispatchWithRideDetailData(deeplink, data)
                        goToHome = false
                    }
                }
            }
            Deeplink.RESET_PASSWORD -> {
                // Requires exactly as many entries as the deeplink declares. parseDeeplinkData
                // then drops any key not in paramList, so a link with an unknown key passes this
                // count but arrives with fewer entries.
                if(data != null && data.size == deeplink.paramList!!.size) {
                    navigateToSplash(deeplink, parseDeeplinkData(deeplink, data))
                    goToHome = false
                }
            }
            Deeplink.RIDE_DETAILS -> {
                // The data is passed unfiltered. prepareRideDetailsData checks request_id and
                // proposition_id itself.
                if(data != null && data.size == deeplink.paramList!!.size) {
                    dispatchWithRideDetailData(deeplink, data)
                    goToHome = false
                }
            }
            Deeplink.RESERVATION, Deeplink.BOOKING -> {
                if(data?.size == 1) {
                    val bookingId = (data[PARAM_BOOKING_ID] as? String) ?: (data[PARAM_RESERVATION_ID] as? String)
                    // A non-numeric id sends the user home; an id in both keys
                    // uses booking_id.
                    bookingId?.toIntOrNull()?.let { bookId ->
                        goToHome = false
                        // The flag is cleared before the asynchronous call because the callback
                        // decides: a non-null map goes to the splash page, null goes home.
                        prepareBookingData(bookId) { booking ->
                            if(booking != null) {
                                // An API failure also lands here, because prepareBookingData then
                                // passes a map holding deeplink_error rather than null.
                                navigateToSplash(deeplink, booking)
                            } else goToHome()
                        }
                    }
                }
            }
            else -> {}
        }

        // Reached synchronously, before any asynchronous callback has answered.
        if(goToHome) goToHome()
    }

    /**
     * Both paths that reach this method end the dispatcher after navigating. These are direct
     * calls and callbacks from the API or place lookups.
     */
    private fun navigateToSplash(deeplink: Deeplink, data: HashMap<String, Any?>?) {
        navigateTo(
            Nodes.splashPage,
            wrapDeeplinkData(deeplink, data)
        )
        finish()
    }

    /**
     * Example: departure_address "A" with an empty destination_address fails the address pair, so
     * all four coordinate strings must then be non-empty.
     */
    private fun hasMandatoryDataForSearchDeeplink(data: HashMap<String, Any?>): Boolean = (((data[PARAM_DEPARTURE_ADDRESS] as? String).isNotNullOrEmpty()) && ((data[PARAM_DESTINATION_ADDRESS] as? String).isNotNullOrEmpty()))
        || ((data[PARAM_DEPARTURE_LAT] as? String).isNotNullOrEmpty() && (data[PARAM_DEPARTURE_LNG] as? String).isNotNullOrEmpty() && (data[PARAM_DESTINATION_LAT] as? String).isNotNullOrEmpty() && (data[PARAM_DESTINATION_LNG] as? String).isNotNullOrEmpty())

    /**
     * Regroup data in a [HashMap] after filtering, keeping only the deeplink's known parameters.
     */
    private fun parseDeeplinkData(deeplink: Deeplink, data: HashMap<String, Any?>): HashMap<String, Any?> {
        // Always returns a map, which is empty when the input is empty or shares no key with
        // paramList.
        val deeplinkData = HashMap<String, Any?>()
        data.takeIf { it.isNotEmpty() }?.let {
            data.forEach { param ->
                for(i in 0 until deeplink.paramList!!.size) {
                    // Nested loop keeps only keys listed in paramList. For example, {token, foo}
                    // against paramList [token] gives {token}.
                    if(param.key == deeplink.paramList!![i]) deeplinkData[param.key] = param.value!!
                }
            }
        }

        return deeplinkData
    }

    /**
     * Add informations to the deeplinks data so it can be interpreted by [navigateTo] function
     */
    private fun wrapDeeplinkData(deeplink: Deeplink, data: HashMap<String, Any?>?): HashMap<String, Any>? = data?.takeIf { !it.isEmpty() }?.let {
        // A null or empty map yields null. Otherwise the splash page receives the path, the login
        // requirement and the original data under three fixed keys.
        HashMap<String, Any>().apply {
            put(EXTRA_DEEPLINK_PATH, deeplink.path)
            put(EXTRA_DEEPLINK_REQUIRED_LOGIN, deeplink.requireLogin)
            put(EXTRA_DEEPLINK_DATA, it)
        }
    }

    /**
     * Retrieve datas from an [Uri] and convert them to a [HashMap]
     */
    private fun retrieveDataFromDeeplink(uri: Uri): HashMap<String, Any?>? = HashMap<String, Any?>().apply {
        // Each distinct query name maps to the first decoded value Uri.getQueryParameter returns
        // for it. A Uri without a query gives an empty map, which takeIf turns into null.
        uri.queryParameterNames?.forEach { key ->
            key?.let { put(key, uri.getQueryParameter(key)) }
        }

    }.takeIf { !it.isEmpty() }

    /**
     * Returns HOME when the Uri has neither a path segment nor a host.
     */
    private fun getDeeplinkFromUri(uri: Uri): Deeplink = (uri.lastPathSegment ?: uri.host)?.let { getDeeplink(it)  } ?: Deeplink.HOME

    /**
     * Returns the first Deeplink whose path matches exactly. Any unknown path is treated as HOME.
     */
    private fun getDeeplink(path: String): Deeplink = Deeplink.values().find { dp -> dp.path == path } ?: Deeplink.HOME

    /**
     * A null value gives a null map, which the splash step then treats as no data.
     */
    private fun wrapDataInMap(key: String, value: Any?) = value?.let { HashMap<String, Any?>().apply { put(key, it) } }

    /**
     * Generate a search query from deeplink data
     */
    private fun prepareSearchData(data: HashMap<String, Any?>) {
        // Starts from a fresh Search with empty departure and destination positions, which the
        // branches below fill.
        PBookingSearchService.Search().apply {
            departure = PPosition()
            destination = PPosition()
        }.also { search ->
            val dLat = data[PARAM_DEPARTURE_LAT] as? String
            val dLng = data[PARAM_DEPARTURE_LNG] as? String
            val aLat = data[PARAM_DESTINATION_LAT] as? String
            val aLng = data[PARAM_DESTINATION_LNG] as? String

            //if coordinates are provided skip places search
            if(dLat.isNotNullOrEmpty() && dLng.isNotNullOrEmpty() && aLat.isNotNullOrEmpty() && aLng.isNotNullOrEmpty()) {
                val dName = data[PARAM_DEPARTURE_DISPLAY_NAME] as? String
                val aName = data[PARAM_ARRIVAL_DISPLAY_NAME] as? String

                // A coordinate that isn't a number, such as "abc", leaves the block through
                // return@also. completeSearch is skipped and the service keeps its previous
                // search.
                search.departure!!.position.latitude = dLat!!.toDoubleOrNull() ?: return@also
                search.departure!!.position.longitude = dLng!!.toDoubleOrNull() ?: return@also
                // The address is the raw pair joined by "&". For example, "48.85" and "2.35" give
                // "48.85&2.35".
                search.departure!!.position.address = "$dLat&$dLng"
                dName?.let { search.departure!!.position.name = it }

                search.destination!!.position.latitude = aLat!!.toDoubleOrNull() ?: return@also
                search.destination!!.position.longitude = aLng!!.toDoubleOrNull() ?: return@also
                search.destination!!.position.address = "$aLat&$aLng"
                aName?.let { search.destination!!.position.name = it }
                completeSearch(search, data)
            } else {
                val dAddress = data[PARAM_DEPARTURE_ADDRESS] as? String
                val aAddress = data[PARAM_DESTINATION_ADDRESS] as? String
                // Shared by both lookup callbacks. Each success adds one and a failure sets -1.
                // Two successes reach 2, and only then is the search completed. Failure then
                // success gives -1 then 0, and success then failure gives 1 then -1, so neither
                // completes.
                var callsComplete = 0

                //places search are asynchrones, call complete only if both params are provided
                Ralbetia.googleAPI.getPlaceCoordinatesFromAddress(
                    address = dAddress!!,
                    success = { lat, lng ->
                        search.departure!!.position.address = dAddress
                        search.departure!!.position.latitude = lat
                        search.departure!!.position.longitude = lng

                        completeSearchAfterValidation(++callsComplete, search, data)
                    }, failure = {
                        callsComplete = -1
                        completeSearchAfterValidation(callsComplete, search, data)
                    })
                Ralbetia.googleAPI.getPlaceCoordinatesFromAddress(
                    address = aAddress!!,
                    success = { lat, lng ->
                        search.destination!!.position.address = aAddress
                        search.destination!!.position.latitude = lat
                        search.destination!!.position.longitude = lng

                        completeSearchAfterValidation(++callsComplete, search, data)
                    }, failure = {
                        callsComplete = -1
                        completeSearchAfterValidation(callsComplete, search, data)
                    })
            }
        }
    }

    private fun completeSearch(search: PBookingSearchService.Search, data: HashMap<String, Any?>) {
        // Optional seats and dates are applied before the search is published, so the refreshed
        // page sees them.
        addOptionalSearchDataIfNeeded(search, data)
        //Update Search in service, and the page already open: the places lookups may answer after it showed
        Ralbetia.bookingSearchService.search = search
        Ralbetia.bookingSearchService.refreshState()
    }

    /**
     * Fill search with optional filters like available seats and dates
     */
    private fun addOptionalSearchDataIfNeeded(search: PBookingSearchService.Search, data: HashMap<String, Any?>) {
        //Requested seats
        (data[PARAM_REQUESTED_SEATS] as? String)?.let {
            // A non-numeric seat count is ignored.
            it.toIntOrNull()?.let { seats -> search.requestedStandardSeats = seats }
        }

        //Dates
        (data[PARAM_REQUESTED_DEPARTURE_TIME] as? String)?.let {
            // The departure time wins when it parses. If it is absent or unparsable, the arrival
            // time is tried instead. This branch leaves timeRestriction unchanged.
            DateFormatter.formatDate(it)?.let { date ->
                search.requestedDates = listOf(date)
                search.requestType = RequestType.DATE
            } ?: setArrivalDateTimeInSearchIfNeeded(search, data[PARAM_REQUESTED_ARRIVAL_TIME] as? String)
        } ?: setArrivalDateTimeInSearchIfNeeded(search, data[PARAM_REQUESTED_ARRIVAL_TIME] as? String)
    }

    private fun setArrivalDateTimeInSearchIfNeeded(search: PBookingSearchService.Search, requestedArrivalTime: String?) {
        // Nothing changes when the arrival time is absent or fails to parse.
        requestedArrivalTime?.let {
                DateFormatter.formatDate(it)?.let { dateTime ->
                    search.requestedDates = listOf(dateTime)
                    // Marks the single requested date as an arrival constraint rather than a
                    // departure one.
                    search.timeRestriction = TimeRestrictionType.ARRIVAL
                    search.requestType = RequestType.DATE
                }
            }
    }

    /**
     * Called after places were called to check both search params.
     * The callback is only called in case both params exist.
     * If one or other give error, nothing is transmitted.
     */
    private fun completeSearchAfterValidation(callCount: Int, search: PBookingSearchService.Search, data: HashMap<String, Any?>) {
        //if both search params are completed no errors were given, search is ready to process
        if(callCount == 2 ) completeSearch(search, data)
    }

    /**
     * Both ids must be non-empty strings. Their numeric form is only checked later.
     */
    private fun hasMandatoryDataForRideDetails(data: HashMap<String, Any?>): Boolean {
        val requestId = data[PARAM_REQUEST_ID] as? String
        val propositionId = data[PARAM_PROPOSITION_ID] as? String

        return requestId.isNotNullOrEmpty() && propositionId.isNotNullOrEmpty()
    }

    /**
     * Generate a bookingSearch, load searchRequest and return corresponding PRideProposition if the query is valid.
     */
    private fun prepareRideDetailsData(data: HashMap<String, Any?>, retrieveData: ((HashMap<String, Any?>?) -> Unit)?) {
        // Assigned only inside the callbacks, so retrieveData always receives the value computed
        // for that answer.
        var deeplinkData: HashMap<String, Any?>? = null

        val requestId = data[PARAM_REQUEST_ID] as? String
        val propositionId = data[PARAM_PROPOSITION_ID] as? String

        // When the check fails, no request is made and retrieveData is not invoked.
        if(hasMandatoryDataForRideDetails(data)) {
            Ralbetia.api.searchRequest(
                requestId = requestId!!, propositionId = propositionId!!, success = { bookingInfo, propositions ->

                    //Generate Search
                    PBookingSearchService.Search().also { search ->
                        search.responses = listOf(PBookingSearchService.SearchResponse(Date(), propositions, bookingInfo))
                        search.totalSeats = bookingInfo.requestedSeats
                        // Replaces whatever search the service held with one built from the
                        // request's response.
                        Ralbetia.bookingSearchService.search = search

                        // A non-numeric proposition id matches none, so the first is chosen.
                        val selectedProposition = if(propositions.isEmpty()) null else getSelectedProposition(propositionId.toIntOrNull() ?: -1, search)
                        // No propositions give a null map, so the splash page is opened without
                        // deeplink extras.
                        deeplinkData = wrapDataInMap("extra-proposition", selectedProposition)

                        retrieveData?.invoke(deeplinkData)
                    }



                }, failure = { errorMessage, _ ->
                    deeplinkData = wrapDataInMap(PARAM_DEEPLINK_ERROR, errorMessage)
                    retrieveData?.invoke(deeplinkData)
                }
            )
        }
    }

    private fun dispatchWithRideDetailData(deeplink: Deeplink, data: HashMap<String, Any?>) {
        prepareRideDetailsData(data) { rideDetailsData ->
            navigateToSplash(deeplink, rideDetailsData)
        }
    }

    /**
     * Used to set proposition as selected in search from response and return the said proposition.
     */
    private fun getSelectedProposition(propositionId: Int, search: PBookingSearchService.Search): PRideProposition {
        // Only the response containing the first matching proposition is flagged. For example, id
        // 7 found in the second response selects that response.
        search.responses.forEach { response ->
            response.propositions.forEach { proposition ->
                if(proposition.id == propositionId) {
                    response.selected = true
                    return proposition
                }
            }
        }

        //No proposition matched the id => The first is chosen
        search.responses.first().selected = true
        // The caller checks that there are propositions before this runs.
        return search.responses.first().propositions.first()
    }

    /**
     * The matching booking's JSON is passed as a string under "extra-booking". No match gives
     * null, which dispatch turns into going home.
     */
    private fun prepareBookingData(bookingId: Int, retrieveData: ((HashMap<String, Any?>?) -> Unit)?) {
        var deeplinkData: HashMap<String, Any?>? = null

        Ralbetia.api.getNextBookings(success = {
            deeplinkData = it.firstOrNull { booking -> booking.id == bookingId }?.let { booking -> wrapDataInMap("extra-booking", booking.json.toString()) }
            retrieveData?.invoke(deeplinkData)
        }, failure = { errorMessage, _ ->
            deeplinkData = wrapDataInMap(PARAM_DEEPLINK_ERROR, errorMessage)
            retrieveData?.invoke(deeplinkData)
        } )
    }



    companion object {
        /**
         * Keys of the map built by wrapDeeplinkData and read back by the navigation that
         * interprets it.
         */
        const val EXTRA_DEEPLINK_PATH = "extra-deeplink-path"
        const val EXTRA_DEEPLINK_DATA = "extra-deeplink-data"
        const val EXTRA_DEEPLINK_REQUIRED_LOGIN = "extra-deeplink-required_login"

        /**
         * Query-parameter names read from deeplink data.
         */
        const val PARAM_TOKEN = "token"
        const val PARAM_DEPARTURE_ADDRESS = "departure_address"
        const val PARAM_DESTINATION_ADDRESS = "destination_address"
        const val PARAM_DEPARTURE_LAT = "departure_latitude"
        const val PARAM_DEPARTURE_LNG = "departure_longitude"
        const val PARAM_DESTINATION_LAT = "destination_latitude"
        const val PARAM_DESTINATION_LNG = "destination_longitude"
        const val PARAM_REQUEST_ID = "request_id"
        const val PARAM_PROPOSITION_ID = "proposition_id"
        const val PARAM_REQUESTED_SEATS = "requested_seats"
        const val PARAM_REQUESTED_DEPARTURE_TIME = "requested_departure_time"
        const val PARAM_REQUESTED_ARRIVAL_TIME = "requested_arrival_time"
        const val PARAM_DEPARTURE_DISPLAY_NAME = "departure_display_name"
        const val PARAM_ARRIVAL_DISPLAY_NAME = "arrival_display_name"
        const val PARAM_BOOKING_ID = "booking_id"
        const val PARAM_RESERVATION_ID = "reservation_id"
        /**
         * Key under which an API error message is passed to the splash page instead of the
         * expected data.
         */
        const val PARAM_DEEPLINK_ERROR = "deeplink_error"



        /**
         * Data is stored under "extra-hashmap". FLAG_ACTIVITY_NEW_TASK lets the intent be started
         * from a context that is not an activity.
         */
        fun generateDeeplinkIntent(context: Context, data: HashMap<String, Any?>? = null): Intent = Intent(context, DeeplinkDispatcher::class.java).apply {
            putExtra("extra-hashmap", data)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        /**
         * Called to transform a deeplink path into a corresponding [ActivityNavigationNode]
         */
        fun getDeeplinkNode(deeplink: String): ActivityNavigationNode? = when(deeplink) {
            // Only the reset-password path maps to an activity node here. Every other path gives
            // null.
            Deeplink.RESET_PASSWORD.path -> Nodes.resetPasswordPage
            else -> null
        }

        /**
         * Called to transform a deeplink path into a corresponding [DeepNode]
         */
        fun getDeepNode(deeplink: String): DeepNode? = when(deeplink) {
            // Reservation and booking paths share the same deep node.
            Deeplink.RESERVATION.path, Deeplink.BOOKING.path -> DeepNodes.myRide
            else -> null
        }
    }
}
