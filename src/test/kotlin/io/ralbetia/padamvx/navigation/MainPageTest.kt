/*
 * Checks the main page's navigation. After a restart, the splash loads the profile and the wallet
 * credit set on the stub server. The menu must list four rows, with the credit on the Wallet row,
 * and each row must put its fragment in the main content container. The header opens the account
 * page and the territory item starts territory selection. page reads the fragment currently in
 * that container, which each click is checked against after a wait.
 */
package io.ralbetia.padamvx.navigation

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.MapSearchFragment
import io.ralbetia.padamvx.contact.ContactFragment
import io.ralbetia.padamvx.rideinfo.rides.RidesFragment
import io.ralbetia.padamvx.userinfo.account.AccountFragment
import io.ralbetia.padamvx.userinfo.account.territory.TerritorySelectionActivity
import io.ralbetia.padamvx.wallet.WalletFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main page's menu opens each page, with the wallet's credit badge; the header and the territory item. */
@RunWith(RobolectricTestRunner::class)
class MainPageTest {

    /**
     * The fragment now in the main content container, that is, the page shown.
     */
    private fun page(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.fragment_content_main)

    @Test
    fun menuEntriesHeaderAndTerritoryOpenTheirPages() {
        AppRun.launch()
        AppRun.signUp("menu.user@example.test", "password1", "+33600000003")
        // The credit is set on the server after sign-up. Clearing the user below makes the restart
        // fetch it again.
        AppRun.server.accounts.first { it.email == "menu.user@example.test" }.credit = 12.5
        Ralbetia.user = null // a restart: the profile and the wallet are fetched by the splash
        AppRun.start(AppRun.app.packageManager.getLaunchIntentForPackage(AppRun.app.packageName)!!)
        val main = AppRun.follow() as MainActivity
        assertTrue(page(main) is MapSearchFragment)

        val menu = main.findViewById<RecyclerView>(R.id.recycler_menu)
        // Rows are read from the RecyclerView's children, so only rows already laid out are seen.
        val rows = (0 until menu.childCount).map { menu.getChildAt(it) }
        println("Menu: " + rows.map { AppRun.texts(it) })
        assertEquals(listOf("Book a ride", "My rides", "Wallet", "Help and contact"), rows.map { AppRun.texts(it).first() })
        // Keeps the digits and separators of the row's last text and turns a comma into a dot, so
        // "12,50 €" and "12.50€" both give "12.50".
        assertEquals("12.50", AppRun.texts(rows[2]).last().filter { it.isDigit() || it == '.' || it == ',' }.replace(',', '.'))

        val pages = listOf(RidesFragment::class.java, WalletFragment::class.java, ContactFragment::class.java, MapSearchFragment::class.java)
        // Book a ride comes last so that every click changes the page; zip pairs each row with the
        // page it must open.
        for ((row, expected) in listOf(rows[1], rows[2], rows[3], rows[0]).zip(pages)) {
            row.performClick()
            AppRun.runUntil(1500)
            println("${main.title}: " + AppRun.texts(main.findViewById(R.id.fragment_content_main)).take(8))
            assertEquals(expected, page(main)!!.javaClass)
        }

        // The header's first child carries the click that opens the account page.
        main.findViewById<View>(R.id.block_header_menu).let { (it as android.view.ViewGroup).getChildAt(0).performClick() }
        AppRun.runUntil(1500)
        assertTrue(page(main) is AccountFragment)

        main.findViewById<View>(R.id.block_territory).performClick()
        // Checked by the intent sent, without following into the territory screen.
        assertEquals(TerritorySelectionActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
