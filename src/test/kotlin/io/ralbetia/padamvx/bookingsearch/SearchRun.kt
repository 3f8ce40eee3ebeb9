package io.ralbetia.padamvx.bookingsearch

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.kizitonwose.calendarview.CalendarView
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SignedUp
import io.ralbetia.padamvx.bookingsearch.mapsearch.MapSearchFragment
import io.ralbetia.padamvx.userinfo.account.AccountRun
import io.ralbetia.padamvx.utils.map.MapFragment
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

/** The booking search's steps on the main page: clicks, the address search, the map, the date picker's days. */
object SearchRun {
    fun click(main: Activity, id: Int) = main.findViewById<View>(id).performClick()

    /** Opens the address search from [field], types [input] and picks the row showing [choice]. */
    fun address(main: Activity, field: Int, input: String, choice: String) {
        click(main, field)
        pick(input, choice)
        AppRun.current = main
    }

    /** On the address search just opened: types [input] and picks the row showing [choice]. */
    fun pick(input: String, choice: String, search: Activity = AppRun.follow()) {
        search.findViewById<EditText>(R.id.editext_autocomplete).setText(input)
        AppRun.runUntil(5000) { choice in AppRun.texts(search.findViewById(R.id.recycler_suggestions)) }
        SignedUp.row(search.findViewById(R.id.recycler_suggestions), choice).performClick()
        AppRun.runUntil { search.isFinishing }
    }

    fun map(main: Activity): GoogleMap = (main as FragmentActivity).supportFragmentManager.fragments
        .first { it is MapSearchFragment }.childFragmentManager.fragments.first { it is MapFragment }.let { (it as MapFragment).map!! }

    /** The stop markers shown over the west of Valmont, the camera there. */
    fun stopsShown(main: Activity): List<String> {
        map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(45.7625, 4.8225), 14f))
        AppRun.runUntil(3000) { map(main).markers.any { it.snippet != null } }
        return map(main).markers.mapNotNull { it.snippet }
    }

    /** Taps the stop [name] on the map, the camera over the west of Valmont where it shows alone. */
    fun tapStop(main: Activity, name: String) {
        stopsShown(main)
        map(main).performMarkerClick(map(main).markers.first { it.snippet == name })
        AppRun.runUntil(500)
    }

    /** The day cell of [date] on its month's page of the date picker, or null when no page shows it. */
    fun day(picker: Activity, date: LocalDate): TextView? {
        val calendar = picker.findViewById<CalendarView>(R.id.calendarView)
        calendar.scrollToMonth(YearMonth.from(date))
        calendar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        calendar.layout(0, 0, 1080, calendar.measuredHeight)
        val page = calendar.getChildAt(0) ?: return null
        if (calendar.findFirstVisibleMonth()?.yearMonth != YearMonth.from(date)) return null
        val cells = AccountRun.all(page, TextView::class.java).filter { it.text == "${date.dayOfMonth}" }
        return if (date.dayOfMonth < 15) cells.firstOrNull() else cells.lastOrNull() // not the other months' days
    }

    /** A signed-up user who moves to Bourg-Neuf (free rides, several dates) from the main page: its main page. */
    fun inBourgNeuf(): Activity {
        val main = AccountRun.signUpAndLaunch("rider${System.nanoTime()}@example.test")
        main.window.decorView.findViewWithTag<View>("territory_item").performClick()
        AppRun.follow(2000).findViewById<EditText>(R.id.edt_territory_search).setText("bourg")
        AppRun.runUntil { AccountRun.rows(AppRun.find(R.id.recycler_territories)).isNotEmpty() }
        AccountRun.rows(AppRun.find(R.id.recycler_territories)).first().performClick()
        AccountRun.click(R.id.btn_territory_validate)
        return AccountRun.followRestart()
    }
}
