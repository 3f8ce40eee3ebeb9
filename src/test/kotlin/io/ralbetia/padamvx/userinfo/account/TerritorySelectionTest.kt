/*
 * Checks the territory picker reached from the main page's territory_item. Each test signs up,
 * taps that item and waits up to 2000 ms for the selection activity, then types into its search
 * field through search, which runs the main loop for 500 ms before the list is read. Choosing a
 * row and validating restarts the app into the main page, with the chosen territory now current in
 * ParametersManager.
 */
package io.ralbetia.padamvx.userinfo.account

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.userinfo.account.territory.TerritorySelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The territory chosen from the main page's territory item, searched by area name or tag. */
@RunWith(RobolectricTestRunner::class)
class TerritorySelectionTest {

    private fun openSelection(email: String): TerritorySelectionActivity {
        val main = AccountRun.signUpAndLaunch(email)
        main.window.decorView.findViewWithTag<View>("territory_item").performClick()
        return AppRun.follow(2000) as TerritorySelectionActivity
    }

    private fun search(text: String) {
        AppRun.find<EditText>(R.id.edt_territory_search).setText(text)
        AppRun.runUntil(500)
    }

    @Test
    fun chosenTerritoryBecomesCurrentOnTheMainPage() {
        val page = openSelection("territory@example.com")
        search("bourg")
        // With a match for the search listed, its first row is chosen, which is what the validate
        // button is then expected to be shown for.
        AccountRun.rows(page.findViewById(R.id.recycler_territories)).first().performClick()
        assertTrue(AppRun.find<View>(R.id.btn_territory_validate).isShown)

        AccountRun.click(R.id.btn_territory_validate)
        assertTrue(AccountRun.followRestart() is MainActivity)
        // The restart reloads parameters, and the current territory is the chosen one rather than
        // the signed-up default.
        assertEquals("bourg-neuf", ParametersManager.currentTerritoryParams.territoryKey)
    }

    @Test
    fun searchMatchesNameOrTagAndTellsWhenNothingMatches() {
        val page = openSelection("search@example.com")
        val list = page.findViewById<RecyclerView>(R.id.recycler_territories)
        search("val-d") // a tag of Bourg-Neuf; the current territory (Valmont) is never listed
        assertEquals(listOf("Bourg-Neuf"), AccountRun.rows(list).flatMap { AppRun.texts(it) })
        assertFalse(AppRun.texts().contains("No territory found"))

        search("zzz")
        // A search with no match empties the adapter and shows the no-result text in its place.
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(AppRun.texts().contains("No territory found"))

        // An empty search lists every territory again, which here is one row, since the current
        // one is left out.
        search("")
        assertEquals(1, list.adapter!!.itemCount)
        assertFalse(AppRun.texts().contains("No territory found"))
    }
}
