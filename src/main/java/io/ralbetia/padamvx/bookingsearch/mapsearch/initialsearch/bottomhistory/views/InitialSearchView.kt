/*
 * Inflates the initial search entry and wires its two controls. The destination field logs an
 * analytics click and then asks the input delegate to open input, and the geolocation block is
 * handed to a GeolocationButtonView with the location delegate. Because inflate is called with
 * attachToRoot true, LayoutInflater returns the parent itself, so view is the parent and lookups
 * search everything the parent holds. The layout is added to the parent without clearing it,
 * unlike FavoriteBottomSheetView.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import io.ralbetia.core.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewSearchType
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.InputDelegate
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.LocationButtonDelegate
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.utils.views.GeolocationButtonView
import io.ralbetia.utils.stringTag

class InitialSearchView(
    /**
     * Env
     */
    private val context: Context,

    /**
     * Listener
     */
    private val locationListener: LocationButtonDelegate,
    private val inputListener: InputDelegate,

    /**
     * Layout
     */
    parent: ViewGroup
) {
    /**
     * Constant
     */
    companion object {
        /**
         * Evaluated once for the class and shared by the analytics click and the geolocation
         * button, so both report the same screen.
         */
        private val SCREEN_NAME = PVXAnalyticsManager.Screen.HOME.rawValue()
    }

    /**
     * View
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.view_initial_search, parent, true)

    /**
     * Initialization
     */
    init {
        // initView is public, so callers can run it again; each run re-sets the click listener and
        // builds another GeolocationButtonView.
        initView()
    }

    /**
     * Init view
     */
    fun initView() {
        initSearchField()
        initGeolocationView()
    }

    /**
     * Search field
     */
    private fun initSearchField() {
        manageOnClickSearchField()
        // Only a hint is set; the field is never typed into, since a click hands control to the
        // input delegate.
        view.findViewById<PUITextviewSearchType>(R.id.tv_search_to).hint =  context.getString(R.string.PLACEHOLDER_DESTINATION)
    }


    /**
     * Geolocation view
     */
    private fun initGeolocationView() {
        // The instance is not stored; this class keeps no reference to it after construction.
        GeolocationButtonView(context,
                              view.findViewById<ConstraintLayout>(R.id.block_geolocation_btn),
                              locationListener, SCREEN_NAME)
    }


    /**
     * Manage on clic search fields
     */
    private fun manageOnClickSearchField() {
        view.findViewById<PUITextviewSearchType>(R.id.tv_search_to)
            .setOnClickListener {
                // If analyticsManager is null, tracking is skipped but onClickInput still runs.
                Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())
                inputListener.onClickInput()
            }
    }
}
