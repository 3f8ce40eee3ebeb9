/*
 * Shared helpers for the ride tests. call turns SDK success and failure callbacks into a plain
 * return value, and book uses it to search for a ride and then validate it. stored reads the
 * backend's record, so tests can change a booking's status or passenger state directly. The
 * navigation helpers tap the main page menu, tabs and list rows, then wait for the screen that
 * follows.
 */
package io.ralbetia.padamvx.rideinfo

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SignedUp
import io.ralbetia.services.RequestType
import io.ralbetia.services.TimeRestrictionType
import java.util.Calendar
import org.robolectric.Shadows.shadowOf

/** The rides' tests: a customer signed up through the SDK, bookings made through the SDK, the app at its main page. */
object RideRun {

    /**
     * Passes block a success callback and a failure callback, then waits until one fires. It
     * throws the failure message as an AssertionError, or returns the result cast to T.
     */
    private fun <T> call(block: ((T) -> Unit, (String) -> Unit) -> Unit): T {
        var result: Any? = null
        var failure: String? = null
        // A null success value is stored as Unit so the wait still ends.
        block({ result = it ?: Unit }, { failure = it })
        AppRun.runUntil { result != null || failure != null }
        failure?.let { throw AssertionError(it) }
        @Suppress("UNCHECKED_CAST") return result as T
    }

    /** Signs a new customer up through the SDK, then starts the app: the main page. */
    fun signedInMainPage(): Activity {
        SignedUp.signUp()
        return AppRun.launch()
    }

    /** Books the first ride leaving from [from] to [to] after [hour] o'clock [days] days ahead, paid on board. */
    fun book(days: Int, hour: Int, from: Int = 101, to: Int = 103, seats: Int = 1): PBooking {
        // Builds the departure time as days ahead at hour:00:00. For example, days 1 and hour 10
        // give tomorrow at 10:00:00.
        val date = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
        }.time
        // The search answers with the request and its ride propositions.
        val (request, props) = call<Pair<PBooking, List<PRideProposition>>> { ok, ko ->
            Ralbetia.api.getRides(RequestType.DATE, seats, date, TimeRestrictionType.DEPARTURE, departureNodeId = from,
                destinationNodeId = to, success = { r, p, _ -> ok(r to p) }) { e, _ -> ko(e) }
        }
        // Validates the first proposition, paid on board. first() throws when the search found
        // none.
        return call { ok, ko ->
            Ralbetia.api.validateBooking(request.id, props.first().id, SimplePaymentParams.onboard, null, null, { b, _ -> ok(b) }) { e, _ -> ko(e) }
        }
    }

    /** The backend's record of a booking. */
    fun stored(b: PBooking) = AppRun.server.booking.bookings[b.id]!!

    /** Picks an entry of the screen's menu, as the user does. */
    fun menu(screen: Activity, id: Int) {
        // Takes the item from the shadow's options menu and calls the activity's handler directly,
        // as a tap on that item would.
        screen.onOptionsItemSelected(shadowOf(screen).optionsMenu.findItem(id))
    }

    /** The texts shown in a list. */
    fun listTexts(id: Int): List<String> = AppRun.texts(AppRun.find<View>(id))

    /** Taps a tab of my rides (0 upcoming, 1 past, 2 cancelled). */
    fun tab(i: Int) {
        // getTabAt returns null for an index with no tab, and the !! turns that into an exception.
        AppRun.find<TabLayout>(R.id.tab_rides).getTabAt(i)!!.select()
        AppRun.runUntil(2000)
    }

    /** Taps the list's entry at [position] and follows the screen it opens. */
    fun openEntry(listId: Int, position: Int = 0): Activity {
        val list = AppRun.find<RecyclerView>(listId)
        // Waits until the row at position is bound before tapping it.
        AppRun.runUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return AppRun.follow(3000).also { AppRun.runUntil(1500) }
    }

    /** The row at [position] of [list], after laying the list out as the screen would. */
    fun row(list: RecyclerView, position: Int): View {
        // Uses the same layout as the calendar, 1400 pixels wide and up to 4000 high, so the rows
        // get created. The !! throws if position is not among them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1400, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** [root] and all the views under it. */
    fun views(root: View): Sequence<View> = sequenceOf(root) +
        ((root as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** Opens the main page's second menu entry, my rides, as the user taps it. */
    fun openMyRides() {
        val menu = AppRun.find<RecyclerView>(R.id.recycler_menu)
        // My rides is the menu's second row, at position 1.
        AppRun.runUntil { menu.findViewHolderForAdapterPosition(1) != null }
        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppRun.runUntil(3000)
    }
}
