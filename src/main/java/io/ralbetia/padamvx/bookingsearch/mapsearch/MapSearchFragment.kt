/*
 * The map-based ride search screen, driven by the shared booking search service. On resume it
 * registers as the service's delegate and refreshes the state. didUpdate then rebuilds the top and
 * bottom panels for that state and redraws the route, while actions on the map, panels and slider
 * go back into the service. The stops layer, home sheet and slider are built lazily, and their
 * fields are reset whenever the view, state or answer changes, so a fresh one is built next time.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.model.LatLng
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PFixedLineProposition
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PPosition
import io.ralbetia.models.backend.PRideHistory
import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.HomeBottomSheet
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.InputDelegate
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.LocationButtonDelegate
import io.ralbetia.padamvx.bookingsearch.mapsearch.interfaces.HistoryRideDelegate
import io.ralbetia.padamvx.bookingsearch.mapsearch.parametersearch.interfaces.NodeSelectionDelegate
import io.ralbetia.padamvx.bookingsearch.mapsearch.parametersearch.views.NodeSelectionView
import io.ralbetia.padamvx.bookingsearch.mapsearch.parametersearch.views.ReadySearchView
import io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views.PropositionsSliderDelegate
import io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views.RidePropositionsView
import io.ralbetia.padamvx.managers.PMarketingEventManager
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.bricks.Bricks
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.rideinfo.pastride.rateform.RideToRateFormDelegate
import io.ralbetia.padamvx.userinfo.account.editfavorites.FavoriteDelegate
import io.ralbetia.padamvx.userinfo.registerbottomsheet.RegisterBottomSheetDelegate
import io.ralbetia.padamvx.userinfo.registerbottomsheet.RegisterBottomSheetDialog
import io.ralbetia.padamvx.utils.OnBackPressedListener
import io.ralbetia.padamvx.utils.map.MapFragment
import io.ralbetia.padamvx.utils.map.MapStateListenerDelegate
import io.ralbetia.padamvx.utils.map.MarkerType
import io.ralbetia.padamvx.utils.map.NodesInMapManager
import io.ralbetia.padamvx.utils.map.PositionManager
import io.ralbetia.padamvx.utils.map.cluster.PNodeClusterManager
import io.ralbetia.padamvx.utils.map.interfaces.NodesInMapDelegate
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PBookingSearchService
import io.ralbetia.services.PBookingSearchServiceDelegate
import io.ralbetia.services.PositionType
import kotlinx.android.synthetic.main.fragment_map_search.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The "book a ride" page: a map under the search of [Ralbetia.bookingSearchService], whose state
 * decides what shows: the home bottom sheet (search, favorites, history, ride to rate), the
 * filled search, a selected stop, or the propositions slider.
 */
class MapSearchFragment : NewInstanceFragment(), PBookingSearchServiceDelegate, MapStateListenerDelegate,
    NodesInMapDelegate, InputDelegate, LocationButtonDelegate, FavoriteDelegate, HistoryRideDelegate,
    RideToRateFormDelegate, NodeSelectionDelegate, PropositionsSliderDelegate, OnBackPressedListener {

    val SCREEN_NAME = PVXAnalyticsManager.Screen.HOME.rawValue()
    lateinit var mMarketingEventManager: PMarketingEventManager

    /**
     * Read on every access, so the search state always lives in the service and never in this
     * fragment.
     */
    private val service get() = Ralbetia.bookingSearchService
    /**
     * Assigned in onViewCreated; showStops and drawSearch also check its map, which is null until
     * the map is ready.
     */
    private lateinit var mMap: MapFragment
    /**
     * Null means there is no stops layer; showStops builds one when stops are on and drops it when
     * they are off.
     */
    private var mNodesInMap: NodesInMapManager? = null
    /**
     * Non-null while the home sheet shows; setting it to null makes the next INITIAL update build
     * a new sheet.
     */
    private var mHomeBottomSheet: HomeBottomSheet? = null
    /**
     * Set asynchronously from onResume; only a home sheet built after it arrives shows it.
     */
    private var mBookingToRate: PBooking? = null
    // A proposition a deeplink asks to show, selected once the slider is laid out
    private var mPropositionToSelect: PRideProposition? = null
    // The answer whose slider shows: a slider replaced before its first layout would select in an empty list
    private var mShownResponses: List<PBookingSearchService.SearchResponse>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_map_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mMarketingEventManager = PMarketingEventManager(requireActivity())
        view.viewTreeObserver.addOnGlobalLayoutListener(
            MapSearchFragmentLayoutListener(view.viewTreeObserver, view, this, block_map_search_notification))
        val geography = ParametersManager.currentTerritoryParams.geography
        // The map opens on the current territory's default coordinates.
        mMap = MapFragment.newInstance(LatLng(geography.defaultLat, geography.defaultLng), this)
        childFragmentManager.beginTransaction().replace(R.id.block_map_search_map, mMap).commitAllowingStateLoss()
        mPropositionToSelect = getDeeplinkData()?.get("extra-proposition") as? PRideProposition
        // A new view starts without a slider or stops layer; the old layer drew on the replaced
        // map fragment, so showStops rebuilds it once the new map is ready.
        mShownResponses = null
        mNodesInMap = null
        btn_map_settings.setOnClickListener { navigateTo(Nodes.mapSettingsPage) }
        manageCustomPopupIfNeeded(SCREEN_NAME)
    }

    override fun onResume() {
        super.onResume()
        Ralbetia.analyticsManager?.track(SCREEN_NAME, PAnalyticsManager.EventType.APPEAR)
        // Order matters: registering first lets the update from refreshState reach this fragment,
        // and clearing the sheet just before makes an INITIAL state rebuild it with current data.
        service.set(this)
        if (Ralbetia.loginService.isLogged()) Ralbetia.loginService.getLastUnratedRide { mBookingToRate = it }
        mHomeBottomSheet = null
        service.refreshState()
        // Reapplies the map settings, which may have changed on their own page.
        showStops()
    }

    override fun onBackPressed() {
        when (service.state) {
            // Back from an empty search closes the whole activity, not just this page.
            PBookingSearchService.State.INITIAL -> requireActivity().finish()
            // Partly filled searches run resetPositions in a main-thread coroutine, and every
            // other state goes to service.back().
            PBookingSearchService.State.DEPARTURE_SET, PBookingSearchService.State.DESTINATION_SET,
            PBookingSearchService.State.PARAMETERS_SET -> CoroutineScope(Dispatchers.Main).launch { resetPositions() }
            else -> service.back()
        }
    }

    //region Search state
    override fun didUpdate(state: PBookingSearchService.State) {
        // Updates can arrive after the view is gone, and the panel lookups below need the view.
        if (view == null) return
        if (state != PBookingSearchService.State.INITIAL) mHomeBottomSheet = null
        block_map_search_top.removeAllViews()
        // Leaving the proposition states forgets the shown answer, so coming back builds a new
        // slider even for the same list.
        if (state != PBookingSearchService.State.PROPOSITIONS && state != PBookingSearchService.State.FIXED_LINES_DETAILS) mShownResponses = null
        when (state) {
            PBookingSearchService.State.INITIAL -> showHome()
            // With no selected node, this state draws nothing in the bottom panel.
            PBookingSearchService.State.NODE_SELECTION ->
                service.getSelectedNode()?.let { NodeSelectionView(requireContext(), block_map_search_bottom, it, this) }
            PBookingSearchService.State.PROPOSITIONS, PBookingSearchService.State.FIXED_LINES_DETAILS -> {
                ReadySearchView(requireActivity(), this, block_map_search_top, service.search, true)
                showPropositions()
            }
            else -> {
                // Filled-search states clear the bottom panel and show the search summary, and
                // only PARAMETERS_SET passes true as the last argument.
                block_map_search_bottom.removeAllViews()
                ReadySearchView(requireActivity(), this, block_map_search_top, service.search,
                    state == PBookingSearchService.State.PARAMETERS_SET)
            }
        }
        // Always redraws without a proposition; the route through a selected proposition returns
        // only when propositionSelected fires.
        drawSearch(null)
    }

    private fun showHome() {
        if (mHomeBottomSheet != null) return
        val sheet = HomeBottomSheet(requireContext(), mBookingToRate, this, this, this, this, this, block_map_search_bottom)
        mHomeBottomSheet = sheet
        // Ride history loads only for a signed-in user with no ride to rate, and a failure leaves
        // the sheet without history.
        if (mBookingToRate == null && Ralbetia.loginService.isLogged()) {
            Ralbetia.api.getRidesHistory(offset = 1, success = { sheet.setHistoryRides(it) }, failure = { _, _ -> })
        }
    }

    private fun showPropositions() {
        val responses = service.search.responses
        // Compared by identity: the same list object keeps its slider, while a new answer list
        // rebuilds it.
        if (responses === mShownResponses) return
        mShownResponses = responses
        // Prefers the selected response, then the first one with propositions: [A empty, B with 3]
        // and none selected shows B. With no match nothing is built, yet the list still counts as
        // shown.
        val response = responses.firstOrNull { it.selected } ?: responses.firstOrNull { it.propositions.isNotEmpty() } ?: return
        val slider = RidePropositionsView(requireContext(), this, block_map_search_bottom, response.propositions, service.search.totalSeats)
        mPropositionToSelect?.let {
            // Cleared before use, so the deeplink's proposition is selected in only one slider.
            mPropositionToSelect = null
            slider.getView().viewTreeObserver.addOnGlobalLayoutListener(MapSearchFragmentPropositionListener(slider, it))
        }
    }

    private fun LocationPosition.latLng() = LatLng(position.latitude, position.longitude)

    private fun drawSearch(proposition: PRideProposition?) {
        // onMapReady repeats this call once the map exists.
        if (!::mMap.isInitialized || mMap.map == null) return
        val departure = service.search.departure
        val destination = service.search.destination
        val pickup = proposition?.pickupNode
        val dropoff = proposition?.dropoffNode
        mMap.clearFullItinerary()
        // All four points exist only with a proposition. With both ends but no proposition the map
        // zooms to fit both. With one end it centres on that point, and with none it is only
        // cleared.
        if (departure != null && destination != null && pickup != null && dropoff != null) {
            mMap.displayFullItinerary(requireContext(), departure, pickup, dropoff, destination)
        } else if (departure != null && destination != null) {
            mMap.displayItinerary(MarkerType.DEPARTURE, departure, MarkerType.ARRIVAL, destination)
            mMap.zoomOnMap(arrayOf(departure.latLng(), destination.latLng()))
        } else if (departure != null) {
            mMap.displayMarker(MarkerType.DEPARTURE, departure.name, departure.latLng(), showInfo = false)
            mMap.animateMapFocus(departure.latLng())
        } else if (destination != null) {
            mMap.displayMarker(MarkerType.ARRIVAL, destination.name, destination.latLng(), showInfo = false)
            mMap.animateMapFocus(destination.latLng())
        }
    }
    //endregion

    //region Map and nodes
    override fun onMapReady() {
        // Earlier calls to showStops and drawSearch returned without a map, so both run again now.
        showStops()
        drawSearch(null)
    }

    /** The stops on the map as the map settings say: searched and shown when on, hidden when off. */
    private fun showStops() {
        val map = (if (::mMap.isInitialized) mMap.map else null) ?: return
        // Off disables and drops the layer. On builds it and fetches stops once, so a failed fetch
        // is not retried until the layer is rebuilt.
        if (!App.ralbetiaStorage.getUserMapSettingsNodeDisplay()) {
            mNodesInMap?.disable()
            mNodesInMap = null
        } else if (mNodesInMap == null) {
            val nodesInMap = NodesInMapManager(mMap, PNodeClusterManager(requireActivity(), map, this))
            mNodesInMap = nodesInMap
            Ralbetia.api.searchNodes(success = { nodesInMap.displayNodes(it) }, failure = { _, _ -> })
        }
    }

    override fun onClickNodeMarker(node: PNode) {
        mNodesInMap?.selectNode(node)
        // Highlights the stop on the map, then hands it to the service as the selected node.
        service.setSelectedNode(node)
    }

    override fun onClickFocusNodePosition(focusNode: PNode) = mMap.animateMapFocus(focusNode.latLng())

    override fun onClickSetPickup(pickupNode: PNode) {
        mNodesInMap?.setPickupNode(pickupNode)
        // The map and the search both take the stop as pickup before the selection is closed.
        service.setDeparture(pickupNode)
        service.setSelectedNode(null)
    }

    override fun onClickSetDropoff(dropoffNode: PNode) {
        mNodesInMap?.setDropoffNode(dropoffNode)
        service.setDestination(dropoffNode)
        service.setSelectedNode(null)
    }

    override fun onClickCloseSelection() = service.setSelectedNode(null)

    override fun onClickLocationButton() {
        val activity = requireActivity()
        // Without permission it only requests it and returns, without locating.
        if (!PositionManager.isPermissionGranted(activity)) return PositionManager.requestPositionPermissions(activity)
        mMap.displayCurrentLocationMarker()
        PositionManager.locate(activity, { location ->
            location?.let {
                MapSearchFragmentCurrentLocation(it)
                val address = PositionManager.getAddressFromLocation(activity, it)
                service.setDeparture(PPosition(PositionType.GEOLOCATION, getString(R.string.LABEL_MY_LOCATION), address, it.latitude, it.longitude))
            }
        }, {})
    }
    //endregion

    //region Search inputs
    override fun onClickInput(input: String?, isFromInput: Boolean) {
        val data = hashMapOf<String, Any>("extra-is-from-input" to isFromInput)
        // The input is passed only when present; the origin flag always is.
        input?.let { data["extra-input"] = it }
        navigateTo(Nodes.autoCompletePage, data)
    }

    override fun onClickCalendar() = navigateTo(Nodes.dateSelectionPage)

    override fun onClickSeats() = navigateTo(Nodes.seatsSelectionPage)

    override fun onClickGoButton(isSuccess: Boolean) {
        // A single-date search refreshes the state itself once its answer is stored
        if (isSuccess && service.search.isMultidate()) navigateTo(Nodes.multidatePropositions)
        else if (service.search.isMultidate()) service.refreshState()
    }

    override fun onClickFavorite(favorite: PPosition?, position: Int, fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
        // A null favorite is an empty slot, so the autocomplete page gets its position in order to
        // fill it.
        if (favorite == null) navigateTo(Nodes.autoCompletePage, hashMapOf<String, Any>("extra-favorite-position" to position))
        else service.setDestination(favorite)
    }

    override fun onClickSettingsFavorite(fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
        navigateTo(Nodes.editUserFavoritePage)
    }

    override fun onClickGo(historyRide: PRideHistory, position: Int, fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
        service.setSearch(historyRide.origin, historyRide.destination)
    }
    //endregion

    //region Ride to rate
    override fun onRideToRateLaterClicked() = removeRideToRate()

    override fun onSendRateSucceed(bookingRated: PBooking) {
        // The login service learns the booking is rated before the card is removed.
        Ralbetia.loginService.setLastUnratedRideDone(bookingRated)
        removeRideToRate()
    }

    private fun removeRideToRate() {
        // Dropping the booking and the sheet, then refreshing, rebuilds an INITIAL home sheet
        // without the rating card, which then loads ride history.
        mBookingToRate = null
        mHomeBottomSheet?.removeRideToRateView()
        mHomeBottomSheet = null
        service.refreshState()
    }
    //endregion

    //region Propositions
    override fun propositionSelected(selectedProposition: PRideProposition) = drawSearch(selectedProposition)

    override fun propositionSeeMore(fixedLine: PFixedLineProposition) = service.setFixedLinePropositionSelected(fixedLine)

    override fun propositionValidated(validatedProposition: PDRTProposition) {
        // A signed-out user gets the register sheet. After signing in or up, only the phone check
        // runs, and the validated proposition is not kept.
        if (!Ralbetia.loginService.isLogged()) {
            RegisterBottomSheetDialog(requireContext(), object : RegisterBottomSheetDelegate {
                override fun onSignIn() = validateCustomerPhoneNumberIfNeeded()
                override fun onSignUp() = validateCustomerPhoneNumberIfNeeded()
            }).show()
            return
        }
        // The booking page gets the search request's id and this single proposition; without
        // request info, nothing happens.
        val requestInfo = service.getSelectedSearchResponse().bookingInfo ?: return
        navigateTo(Bricks.bookingValidation, hashMapOf<String, Any>(
            "extra-booking-id" to requestInfo.id,
            "extra-propositions-list" to arrayListOf(validatedProposition)))
    }
    //endregion
}
