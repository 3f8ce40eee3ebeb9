/*
 * The main activity: a drawer menu of pages hosted in one fragment frame. onCreate builds the
 * header, the optional territory thumbnail and the menu entries. On first creation only, it then
 * shows the first entry and dispatches any deeplink found in the extras. The adapter, header and
 * territory view report clicks back through MenuNavigationListener, and each handler swaps the
 * page or navigates, then closes the drawer.
 */
package io.ralbetia.padamvx

import android.os.Bundle
import android.view.MenuItem
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.MenuNavigationAdapter
import io.ralbetia.padamvx.navigation.MenuNavigationListener
import io.ralbetia.padamvx.navigation.deeplinks.DeeplinkDispatcher
import io.ralbetia.padamvx.navigation.jumpTo
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityMenuNode
import io.ralbetia.padamvx.navigation.nodes.MenuNavigationNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.userinfo.account.header.HeaderMenu
import io.ralbetia.padamvx.userinfo.account.territory.TerritoryThumbnailView
import io.ralbetia.padamvx.utils.OnBackPressedListener
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The main page: a side menu (account header, territory, book a ride, my rides, wallet, help &
 * contact) over the page of the selected entry; it opens on the first entry.
 */
class MainActivity : ActivityMenuNode(), MenuNavigationListener {

    override val name: String = Nodes.ACTIVITY_MAIN
    override val fragmentFrameIdRes: Int = R.id.fragment_content_main
    // The screen name sent with each tracked menu click.
    private val SCREEN_NAME = PVXAnalyticsManager.Screen.MENU.rawValue()

    private lateinit var mAdapter: MenuNavigationAdapter
    private lateinit var mHeaderMenu: HeaderMenu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_main_menu)

        mHeaderMenu = HeaderMenu(this, block_header_menu, this)
        // The territory thumbnail appears only in multi-territory setups, labelled with the
        // current territory's area name.
        if (ParametersManager.isMultiTerritory()) {
            TerritoryThumbnailView(this, block_territory_item, ParametersManager.currentTerritoryParams.geography.areaName, this)
        }
        val nodes = arrayListOf(Nodes.mapSearchPage, Nodes.menuRides)
        // The wallet entry exists only when the user was signed in with payment enabled at
        // creation; signing in later does not add it until the activity is recreated.
        if (Ralbetia.loginService.isLogged() && ParametersManager.isPaymentEnabled()) nodes.add(Nodes.menuWallet as MenuNavigationNode)
        nodes.add(Nodes.menuContact)
        // The credit balance is read only once, here.
        mAdapter = MenuNavigationAdapter(this, nodes, this, Ralbetia.walletTool.creditBalance)
        recycler_menu.layoutManager = LinearLayoutManager(this)
        recycler_menu.adapter = mAdapter

        // After recreation the fragment manager restores the page itself, and the deeplink is not
        // dispatched a second time.
        if (savedInstanceState == null) {
            show(nodes.first())
            dispatchDeeplink()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, so the header reflects a sign-in or sign-out made on another
        // page.
        mHeaderMenu.refreshView()
    }

    // The page receives the data the splash passed here (server popup, deeplink data)
    private fun show(node: MenuNavigationNode) {
        val fragment = node.getFragment()
        fragment.arguments = intent.extras
        // commitAllowingStateLoss lets the swap run after the state has been saved instead of
        // throwing, though the swap may then be lost on restore.
        supportFragmentManager.beginTransaction().replace(fragmentFrameIdRes, fragment).commitAllowingStateLoss()
        title = Nodes.getPageName(node.name, this)
    }

    private fun dispatchDeeplink() {
        // A missing or mistyped extra ends the dispatch silently.
        val data = intent.getSerializableExtra("extra-hashmap") as? HashMap<*, *> ?: return
        val path = data[DeeplinkDispatcher.EXTRA_DEEPLINK_PATH] as? String ?: return
        val deeplinkData = data[DeeplinkDispatcher.EXTRA_DEEPLINK_DATA] as? HashMap<String, Any>
        // A path can match both lookups; in that case the jump to the deep node runs before the
        // deeplink navigation.
        DeeplinkDispatcher.getDeepNode(path)?.let { jumpTo(it, deeplinkData, false) }
        DeeplinkDispatcher.getDeeplinkNode(path)?.let { navigateTo(it, deeplinkData) }
    }

    // Marks the entry and sets the title without replacing the page.
    override fun forceSelectedItem(node: MenuNavigationNode) {
        mAdapter.selectNode(node.name)
        title = Nodes.getPageName(node.name, this)
    }

    override fun onSelectedItem(node: MenuNavigationNode, selectedItemPosition: Int, fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
        mAdapter.deselectAll(selectedItemPosition)
        show(node)
        drawer_layout.closeDrawer(GravityCompat.START)
    }

    // The account page sits outside the menu, so no entry stays selected and the title is set by
    // hand.
    override fun onClickHeader(fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
        mAdapter.deselectAll(-1)
        navigateTo(Nodes.accountPage)
        title = Nodes.getPageName(Nodes.FRAGMENT_ACCOUNT, this)
        drawer_layout.closeDrawer(GravityCompat.START)
    }

    // The forgot-password, sign-up and sign-in links navigate without tracking a click.
    override fun onClickForgetPassword(fieldTag: String) {
        navigateTo(Nodes.forgotPasswordPage)
    }

    override fun onClickTerritoryItem(fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
        navigateTo(Nodes.territorySelectionPage)
    }

    override fun onClickSignUp() {
        navigateTo(Nodes.signUpPage)
    }

    override fun onClickSignIn() {
        navigateTo(Nodes.signInPage)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the toolbar home icon opens the drawer; other items get the default handling.
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        drawer_layout.openDrawer(GravityCompat.START)
        return true
    }

    override fun onBackPressed() {
        // Back first closes an open drawer. Next, a page with its own handler takes over back
        // entirely. Only otherwise does the activity handle it.
        val page = supportFragmentManager.findFragmentById(fragmentFrameIdRes)
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) drawer_layout.closeDrawer(GravityCompat.START)
        else if (page is OnBackPressedListener) page.onBackPressed()
        else super.onBackPressed()
    }
}
