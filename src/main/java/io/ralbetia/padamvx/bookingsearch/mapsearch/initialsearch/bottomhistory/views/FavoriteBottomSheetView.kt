/*
 * Builds the bottom-sheet content with two favorite addresses in a horizontal list and, once rides
 * are supplied, a vertical list of past rides, passing taps to the favorite and history delegates.
 * The constructor inflates the layout unattached and wires it through initView. It then empties
 * the parent and adds this view, so the parent ends up holding only this content. Favorites are
 * read from Ralbetia.getUserFavorites() at construction and again on each refreshFavorites. The
 * rides list is bound only when setupHistoryRides is called, and removeHistoryRides hides both
 * history blocks until the next setupHistoryRides calls show() on them again.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PRideHistory
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonTextSmall
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.setTextColorRes
import io.ralbetia.padamvx.bookingsearch.mapsearch.interfaces.HistoryRideDelegate
import io.ralbetia.padamvx.userinfo.account.editfavorites.FavoriteDelegate
import io.ralbetia.padamvx.utils.PDividerItemDecorator
import io.ralbetia.utils.hasMultipleItems
import io.ralbetia.utils.remove
import io.ralbetia.utils.setUpperBoldText
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag

class FavoriteBottomSheetView(
    private val context: Context,
    private val favoriteListener: FavoriteDelegate,
    private val historyRideListener: HistoryRideDelegate,
    parent: ViewGroup
    ) {
    /**
     * View
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_view_favorite, parent, false)
    /**
     * Looked up once from the inflated view; the reference stays valid because view is never
     * re-inflated.
     */
    val peekView: View = view.findViewById(R.id.block_peek_content)

    /**
     * param
     */
    var historyRides: ArrayList<PRideHistory> = arrayListOf()

    /**
     * Initialization
     */
    init {
        /**
         * Init layout
         */
        initView()

        /**
         * Add view
         */
        parent.removeAllViews()
        // initView runs before the view is attached, which works because every lookup goes through
        // view itself rather than the parent; removeAllViews drops whatever the parent held
        // before.
        parent.addView(view)
    }

    /**
     * init view bottom sheet
     */
    private fun initView() {
        initFavoritesView()
        // Only the history title is set here; the rides list stays unbound until setupHistoryRides
        // supplies data.
        initHistoryRidesView()
    }

    /**
     * Favorites address part
     */
    private fun initFavoritesView() {
        initFavoritesTitle()
        initSettingsFavoritesButton()
        initFavoritesRecyclerView()
    }

    /**
     * Init favorites title
     */
    private fun initFavoritesTitle() {
        view.findViewById<TextView>(R.id.tv_favorite_title)
            .text = context.getString(R.string.LABEL_MY_FAVORITE_ADDRESSES)
        // Applied after the text is assigned so the styling acts on the final label.
        view.findViewById<TextView>(R.id.tv_favorite_title).setUpperBoldText()
    }

    /**
     * Init favorites settings
     */
    private fun initSettingsFavoritesButton() {
        view.findViewById<PUIButtonTextSmall>(R.id.btn_manage_favorite)
            .text = context.getString(R.string.ACTION_EDIT)
        view.findViewById<PUIButtonTextSmall>(R.id.btn_manage_favorite)
            .setTextColorRes(R.color.colorTextLink)
        manageSettingsFavoriteButton()
    }

    /**
     * Manage on click on settings
     */
    private fun manageSettingsFavoriteButton() {
        // The tag read from the clicked button is what the delegate receives, so that view's tag
        // identifies the source of the click.
        view.findViewById<PUIButtonTextSmall>(R.id.btn_manage_favorite)
            .setOnClickListener { favoriteListener.onClickSettingsFavorite(it.stringTag()) }
    }

    /**
     * Init favorites recycler view
     */
    private fun initFavoritesRecyclerView() {
        view.findViewById<RecyclerView>(R.id.recycler_favorites)
            .layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.recycler_favorites)
            .adapter = FavoritesAdapter(context, Ralbetia.getUserFavorites(), favoriteListener)
        view.findViewById<RecyclerView>(R.id.recycler_favorites)
            .isNestedScrollingEnabled = false
    }

    /**
     * ALl history rides view
     */
    private fun initHistoryRidesView() {
        initHistoryTitle()
    }

    /**
     * Init history rides list
     */
    private fun initHistoryRidesList() {
        // Reads the field rather than a parameter, so it always renders the list stored by the
        // last setupHistoryRides.
        setHistoryRidesView(historyRides)
    }

    /**
     * Init title
     */
    private fun initHistoryTitle() {
        view.findViewById<TextView>(R.id.tv_history_ride_title)
                .text = context.getString(R.string.LABEL_HISTORICAL_RIDES)
        view.findViewById<TextView>(R.id.tv_history_ride_title).setUpperBoldText()
    }

    /**
     * Init history ride recycler view
     */
    private fun setHistoryRidesView(historyRides: List<PRideHistory>) {
        // Showing both blocks here reverses an earlier removeHistoryRides.
        view.findViewById<ConstraintLayout>(R.id.block_history_title).show()
        view.findViewById<ConstraintLayout>(R.id.block_history_rides).show()
        view.findViewById<RecyclerView>(R.id.recyclerView_history)
                .layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerView_history)
                .adapter = HistoryRideAdapter(context, historyRides, historyRideListener)
        // A divider only appears when there are two or more rows. Calling this again replaces
        // any decoration added before.
        val recyclerHistory = view.findViewById<RecyclerView>(R.id.recyclerView_history)
        while (recyclerHistory.itemDecorationCount > 0) {
            recyclerHistory.removeItemDecorationAt(0)
        }
        // Example: with one ride, all decorations are cleared and none is added; with three rides,
        // exactly one divider decoration is attached.
        if (historyRides.hasMultipleItems()) {
            initRideHistoryRideDivider()
        }
    }

    /**
     * Divider between history rides
     */
    private fun initRideHistoryRideDivider() {
        val horizontalDivider = ContextCompat.getDrawable(context, R.drawable.custom_divider)
        // ContextCompat.getDrawable may return null, and the !! would then throw here.
        val dividerItemDecorationHorizontal = PDividerItemDecorator(horizontalDivider!!)
        view.findViewById<RecyclerView>(R.id.recyclerView_history).addItemDecoration(dividerItemDecorationHorizontal)

    }

    /**
     * Remove history rides
     */
    fun removeHistoryRides() {
        view.findViewById<ConstraintLayout>(R.id.block_history_rides).remove()
        view.findViewById<ConstraintLayout>(R.id.block_history_title).remove()
    }

    /**
     * Update history rides and rebind recycler view
     */
    fun setupHistoryRides(historyRides: ArrayList<PRideHistory>) {
        // The field is set first because initHistoryRidesList reads the field, not an argument.
        this.historyRides = historyRides
        initHistoryRidesList()
    }

    /**
     * Update favorites view
     */
    fun refreshFavorites() {
        // Rebuilding the adapter also reapplies the layout manager and nested-scrolling setting.
        initFavoritesRecyclerView()
    }
}
