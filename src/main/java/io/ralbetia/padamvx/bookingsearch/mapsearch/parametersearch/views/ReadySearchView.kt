/*
 * Builds the search panel shown once a search is ready, filling it from a passed search and from
 * the shared booking search service, then wiring every control. All the work runs from the
 * constructor: the layout is inflated, each field gets its text, icon and click handler, an appear
 * event is logged, and the panel then replaces the parent's children. Each click handler logs a
 * click under the same screen name, then hands off to the InputDelegate or to the booking search
 * service. The search button is shown and wired only when isReady is true, and its request runs
 * behind a loading dialog that both outcomes close.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.parametersearch.views

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import io.ralbetia.api.PAPIManager
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewRideParams
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewSearchType
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.InputDelegate
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PBookingSearchService
import io.ralbetia.services.PositionType
import io.ralbetia.services.RequestType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.getString
import io.ralbetia.utils.isNotNullOrEmpty
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag
import java.text.DateFormat
import java.util.Date

/**
 * Builds the ready-state search panel and replaces whatever the parent held with it. The From and
 * To fields come from the data passed in, while the calendar and seat labels read the current
 * search from Ralbetia.bookingSearchService, so both sources must describe the same search.
 */
class ReadySearchView(
        private val context: Activity,
        private val listener: InputDelegate,
        parent: ViewGroup,
        data: PBookingSearchService.Search,
        private val isReady: Boolean = false) {

    /**
     * Inflated with attachToRoot false so the parent's layout params apply, but the view is not
     * attached until init clears the parent and adds it.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_search_ready, parent, false)
    /**
     * Screen key shared by the appear event and every click event; it must be declared above init,
     * since Kotlin runs property initializers and init blocks in declaration order and initView
     * reads it.
     */
    val SCREEN_NAME = PVXAnalyticsManager.Screen.SEARCH_RIDE.rawValue()

    /**
     * The view is filled before the parent is emptied, so the old content stays until the new
     * panel is complete.
     */
    init {
        initView(data)
        parent.removeAllViews()
        parent.addView(view)
    }

    private fun initView(data: PBookingSearchService.Search) {
        initFromTextField(data)
        initToTextField(data)
        initCalendarButton()
        initSeatsButton()
        initSearchButton()
        initSwapButton()
        // Logged once per construction; when analyticsManager is null, tracking is silently
        // skipped.
        Ralbetia.analyticsManager?.track(SCREEN_NAME, PAnalyticsManager.EventType.APPEAR)
    }


    /**
     * Visibility is fixed at construction: a hidden button gets neither text nor a click listener.
     */
    private fun initSearchButton() {
        if (isReady) {
            showSearchButton()
        } else {
            hideSearchButton()
        }
    }

    private fun initCalendarButton() {
        initCalendarText()
        manageOnClickCalendarButton()
    }

    private fun initCalendarText() {
        // The text color is set explicitly on each build instead of relying on the layout's
        // default.
        view.findViewById<PUITextviewRideParams>(R.id.tv_calendar).setTextColor(ContextCompat.getColor(context, R.color.colorText))
        // first() throws if requestedDates is empty, so the service's search must hold at least
        // one date here.
        val requestedDates = Ralbetia.bookingSearchService.search.requestedDates
        var dateText = DateFormatter.formatDateWithoutYear(requestedDates.first())

        val firstDateTime = DateFormatter.formatTime(requestedDates.first(), DateFormat.SHORT)
        val timeRestrictionType = Ralbetia.bookingSearchService.search.timeRestriction.value

        // Only the single-date branch uses dateText, so the today label never reaches the ASAP or
        // multi-date text.
        if (isDateToday(requestedDates.first())) {
            dateText = context.getString(R.string.LABEL_TODAY_CROP)
        }
        // The first matching case wins: ASAP beats several dates, which beats one date. With 3
        // dates whose first time is 08:30, the multi-date label is formatted with 3 and "08:30".
        // With one date today, the result is the today label, a period, the restriction label and
        // the time.
        val dateStringFormatted =
                when {
                    isAsapMode() -> view.context.getString(R.string.ACTION_ASAP)
                    requestedDates.size > 1 -> String.format(context.getString(R.string.LABEL_BOOKING_MULTIDATES), requestedDates.size, firstDateTime)
                    else -> "${dateText}. ${getString(context, timeRestrictionType)} ${firstDateTime}"
                }
        view.findViewById<PUITextviewRideParams>(R.id.tv_calendar).text = dateStringFormatted
    }

    /**
     * ASAP is the NEXT_SERVICE request type, whatever dates are stored.
     */
    private fun isAsapMode() = Ralbetia.bookingSearchService.search.requestType == RequestType.NEXT_SERVICE

    /**
     * Both sides go through the same SHORT formatting, so two moments on the same day compare
     * equal even when their times differ.
     */
    private fun isDateToday(date: Date): Boolean {
        return DateFormatter.formatDate(date, DateFormat.SHORT) == DateFormatter.formatDate(Date(), DateFormat.SHORT)
    }

    private fun initSeatsButton() {
        // A null access seat count counts as 0: 2 standard seats and null access seats give 2.
        val numberOfSeats = getSeatsNumber(Ralbetia.bookingSearchService.search.requestedStandardSeats,
                Ralbetia.bookingSearchService.search.requestedAccessSeats ?: 0)
        val passengerNumberInfo: String = String.format(context.getString(R.string.LABEL_PASSENGER_NUMBER), numberOfSeats)
        view.findViewById<PUITextviewRideParams>(R.id.tv_seats).text = passengerNumberInfo
        manageOnClickSeatsButton()
    }

    private fun initFromTextField(data: PBookingSearchService.Search) {
        initFromText(data)
        manageOnClickFromTextfield()
    }

    private fun initToTextField(data: PBookingSearchService.Search) {
        initToText(data)
        manageOnClickToTextfield()
    }

    private fun initFromText(data: PBookingSearchService.Search) {
        view.findViewById<PUITextviewSearchType>(R.id.tv_search_from).hint = context.getString(R.string.PLACEHOLDER_DEPARTURE)
        // A missing departure yields an empty string, so the hint stays visible.
        view.findViewById<PUITextviewSearchType>(R.id.tv_search_from).text = setAddress(data.departure)
        // The icon is applied only when a drawable was actually obtained.
        setIcon(true, data.departure)?.let { icon ->
            view.findViewById<PUITextviewSearchType>(R.id.tv_search_from).setStartIcon(icon)
        }
    }

    private fun initToText(data: PBookingSearchService.Search) {
        view.findViewById<PUITextviewSearchType>(R.id.tv_search_to).hint = context.getString(R.string.PLACEHOLDER_DESTINATION)
        view.findViewById<PUITextviewSearchType>(R.id.tv_search_to).text = setAddress(data.destination)
        setIcon(false, data.destination)?.let { icon ->
            view.findViewById<PUITextviewSearchType>(R.id.tv_search_to).setStartIcon(icon)
        }
    }

    /**
     * Pickup and drop-off get matching drawables. A missing position falls back to the same plain
     * dots used for map-like sources.
     */
    private fun setIcon(isPickup: Boolean, position: LocationPosition?): Drawable? {
        if (position == null) {
            return if (isPickup) ContextCompat.getDrawable(context, R.drawable.dot_departure) else ContextCompat.getDrawable(context, R.drawable.dot_arrival)
        }
        // The when is an expression over every PositionType, so adding a type stops compilation
        // until it is handled here and in setAddress.
        return when (position.type) {
            PositionType.GOOGLE,
            PositionType.MAP,
            PositionType.GEOLOCATION,
            PositionType.HISTORY -> {
                if (isPickup) ContextCompat.getDrawable(context, R.drawable.dot_departure) else ContextCompat.getDrawable(context, R.drawable.dot_arrival)
            }
            PositionType.NODE -> {
                if (isPickup) ContextCompat.getDrawable(context, R.drawable.ralbetia_ic_node_pickup) else ContextCompat.getDrawable(context, R.drawable.ralbetia_ic_node_dropoff)
            }
            PositionType.FAVORITE -> {
                val color = if (isPickup) R.color.colorPickup else R.color.colorDropoff
                // Favorites reuse one icon, tinted with the pickup or drop-off color.
                Toolbox.tint(context, R.drawable.ic_favorite, color)
            }
        }
    }

    /**
     * Node, geolocation and history entries show their own name. Google, map and favorite entries
     * show the inner position's name, or its address when that name is null or empty.
     */
    private fun setAddress(position: LocationPosition?): String {
        if (position == null) return ""
        return when (position.type) {
            PositionType.NODE, PositionType.GEOLOCATION, PositionType.HISTORY -> {
                position.name
            }
            PositionType.GOOGLE, PositionType.MAP, PositionType.FAVORITE -> {
                if (position.position.name.isNotNullOrEmpty()) position.position.name else position.position.address
            }
        }
    }

    private fun initSearchTextButton() {
        view.findViewById<PUIButtonPrimary>(R.id.btn_search).text = context.getString(R.string.ACTION_SEARCH)
    }

    private fun initSwapButton() {
        // The swap icon is set in code rather than left to the layout.
        view.findViewById<ImageView>(R.id.btn_swap_positions).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_double_direction))
        manageOnClickSwapButton()
    }

    private fun showSearchButton() {
        view.findViewById<PUIButtonPrimary>(R.id.btn_search).show()
        initSearchTextButton()
        manageOnClickSearchButton()
    }

    private fun hideSearchButton() {
        view.findViewById<PUIButtonPrimary>(R.id.btn_search).remove()
    }

    private fun manageOnClickSwapButton() {
        view.findViewById<ImageView>(R.id.btn_swap_positions).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())
            // Only the shared search in the service is swapped; this method does not rewrite the
            // From and To texts.
            Ralbetia.bookingSearchService.swapPositions()
        }
    }

    private fun manageOnClickSearchButton() {
        view.findViewById<PUIButtonPrimary>(R.id.btn_search).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())
            // The dialog is shown before the request starts and dismissed in both callbacks, so
            // neither path leaves it on screen.
            val dialog = Toolbox.showLoadingDialog(context)
            Ralbetia.bookingSearchService.searchRequest({
                dialog.dismiss()
                // On success the dialog is closed before the listener is told true.
                listener.onClickGoButton(true)
            }, { error, code ->
                listener.onClickGoButton(false)
                dialog.dismiss()
                // CODE_UNBOOKABLE_LINE is the only error that gets a second button. That button opens the
                // territory's lines info URL, and it does nothing when the URL is null.
                if (code == PAPIManager.CODE_UNBOOKABLE_LINE) {
                    val buttonPositive = context.getString(R.string.ACTION_KNOWMORE)
                    val buttonNegative = context.getString(R.string.ACTION_CLOSE)
                    Toolbox.showErrorDialog(context, error, buttonPositive, buttonNegative, {
                        val linesInfoURL = ParametersManager.currentTerritoryParams.zoneInfos.linesInfoURL
                        if (linesInfoURL != null) {
                            Toolbox.startIntentBrowser(context, linesInfoURL)
                        }
                    })
                } else {
                    val buttonLabel = context.getString(R.string.ACTION_OK)
                    // Passing null for the positive label leaves the error dialog with a single OK
                    // button.
                    Toolbox.showErrorDialog(context, error, null, buttonLabel)
                }
            })
        }
    }

    private fun manageOnClickCalendarButton() {
        view.findViewById<PUITextviewRideParams>(R.id.tv_calendar).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())
            // The calendar choice itself is left to the listener; this view only reports the tap.
            listener.onClickCalendar()
        }
    }

    private fun manageOnClickSeatsButton() {
        view.findViewById<PUITextviewRideParams>(R.id.tv_seats).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())
            // Seat editing is likewise delegated; the label here is written only once, at
            // construction.
            listener.onClickSeats()
        }
    }

    private fun manageOnClickFromTextfield() {
        view.findViewById<PUITextviewSearchType>(R.id.tv_search_from).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())
            // The text is read at click time, so the listener receives the displayed address
            // (possibly empty), with true marking the departure field.
            val positionStr = view.findViewById<PUITextviewSearchType>(R.id.tv_search_from).text.toString()
            listener.onClickInput(positionStr, true)
        }
    }

    private fun manageOnClickToTextfield() {
        view.findViewById<PUITextviewSearchType>(R.id.tv_search_to).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())
            val positionStr = view.findViewById<PUITextviewSearchType>(R.id.tv_search_to).text.toString()
            // The flag is omitted here, so the destination relies on the default value
            // InputDelegate declares for that parameter.
            listener.onClickInput(positionStr)
        }
    }

    /**
     * Sums any number of seat counts, for example (2, 1) gives 3. The callers pass standard seats
     * first and access seats second.
     */
    private fun getSeatsNumber(vararg seatNumber: Int): Int {
        return seatNumber.sum()
    }
}
