/*
 * Builds the account screen: each time it resumes, it hides every settings block, shows a loading
 * dialog and fetches the user's info, then fills a header and six settings rows from the loaded
 * customer. Each row is tagged with a companion constant, and onClickView maps that tag back to a
 * navigation node, passing customer fields as extras where the target page needs them. An options
 * menu holds a tinted log-out icon, and confirming its popup tracks analytics, clears suggestion
 * history, logs out and restarts navigation. mCustomer must be set by a successful fetch before
 * any init or goTo method runs.
 */
package io.ralbetia.padamvx.userinfo.account

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.LocationHistoryManager
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.navigation.startOver
import io.ralbetia.padamvx.userinfo.account.header.HeaderAccountView
import io.ralbetia.padamvx.userinfo.account.notificationsettings.NotificationsSettingsDelegate
import io.ralbetia.padamvx.utils.views.settings.ItemSettingsDelegate
import io.ralbetia.padamvx.utils.views.settings.ItemSettingsView
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.hide
import io.ralbetia.utils.show
import kotlinx.android.synthetic.main.fragment_account.view.*

class AccountFragment : NewInstanceFragment(), NotificationsSettingsDelegate, ItemSettingsDelegate {

    // Replaced with a new HeaderAccountView each time a fetch succeeds and the view still exists.
    private var mHeaderView: HeaderAccountView? = null
    // Assigned only in the success callback of getUserInfo, so reading it before the first
    // successful fetch throws UninitializedPropertyAccessException; the rows that lead to the goTo
    // methods exist only after that assignment.
    private lateinit var mCustomer: PCustomer

    // Dispatches a row tap by the tag its ItemSettingsView was built with; a tag matching none of
    // the six constants does nothing.
    override fun onClickView(view: View) {
        when (view.tag) {
            TAG_EDIT_USER_INFO_SETTINGS -> goToEditUserInfoPage()
            TAG_EDIT_USER_PHONE_SETTINGS -> goToEditPhonePage()
            TAG_EDIT_USER_PASSWORD_SETTINGS -> goToPasswordPage()
            TAG_EDIT_USER_FAVORITE_SETTINGS -> goToEditFavoritePage()
            TAG_EDIT_USER_NOTIFICATIONS_SETTINGS -> goToNotificationSettingsPage()
            TAG_EDIT_USER_DATA_SETTINGS -> goToManageUserDataPage()
        }
    }

    // Leads to the same node as the notifications row, so both entry points open one page.
    override fun onClickSettings() {
        navigateTo(Nodes.notificationsSettingsPage)
    }

    // Sent as the FROM value of the log-out popup analytics event.
    val SCREEN_NAME = PVXAnalyticsManager.Screen.ACCOUNT.rawValue()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the log-out action never appears.
        setHasOptionsMenu(true)
    }

    // The fetch runs on every resume, not once, so coming back from an edit page rebuilds the rows
    // from freshly loaded data.
    override fun onResume() {
        getUserInfo()
        super.onResume()
    }

    /**
     * Init UI elements
     */
    internal fun initView() {
        // Each init call shows the block that showLoadingStatePage hid and reads mCustomer, so
        // this runs only after the fetch has assigned it.
        initHeaderAccountView()
        initEditUserInfoView()
        initEditUserPhoneView()
        initEditUserPasswordView()
        initEditFavoriteView()
        initEditUserNotificationsView()
        initEditUserData()
    }

    /**
     * Hide every block until the data is loaded
     */
    private fun showLoadingStatePage() {
        // The view!! calls throw if the view is gone; this runs from onResume, while the view
        // exists.
        view!!.block_account_display.hide()
        view!!.block_edit_user_info.hide()
        view!!.block_edit_phone_number.hide()
        view!!.block_edit_password.hide()
        view!!.block_edit_favorite.hide()
        view!!.block_edit_notifications_settings.hide()
        view!!.block_edit_user_data_settings.hide()
    }

    /* ------------------------*/
    /* VIEWS                   */
    /* ------------------------*/

    private fun initHeaderAccountView() {
        // The header shows the customer's first name, last name and email inside the account
        // block.
        view!!.block_account_display.show()
        mHeaderView = HeaderAccountView(
            requireActivity(), view!!.block_account_display,
            mCustomer.firstName, mCustomer.lastName,
            mCustomer.email
        )
    }

    // Each row gets its container block, its tag, an icon, a label and this fragment as delegate,
    // so taps return to onClickView with the tag.
    private fun initEditUserInfoView() {
        view!!.block_edit_user_info.show()
        ItemSettingsView(
            requireContext(), view!!.block_edit_user_info, TAG_EDIT_USER_INFO_SETTINGS,
            ContextCompat.getDrawable(requireActivity(), R.drawable.ic_account), getString(R.string.ACTION_MANAGE_ACCOUNT),
            this
        )
    }

    private fun initEditUserPhoneView() {
        view!!.block_edit_phone_number.show()
        ItemSettingsView(
            requireContext(), view!!.block_edit_phone_number, TAG_EDIT_USER_PHONE_SETTINGS,
            ContextCompat.getDrawable(requireActivity(), R.drawable.ic_phone), getString(R.string.ACTION_EDIT_PHONE_NUMBER),
            this
        )
    }

    private fun initEditUserPasswordView() {
        view!!.block_edit_password.show()
        ItemSettingsView(
            requireContext(), view!!.block_edit_password, TAG_EDIT_USER_PASSWORD_SETTINGS,
            ContextCompat.getDrawable(requireActivity(), R.drawable.ic_password), getString(R.string.ACTION_EDIT_PASSWORD),
            this
        )
    }

    private fun initEditFavoriteView() {
        view!!.block_edit_favorite.show()
        ItemSettingsView(
            requireContext(), view!!.block_edit_favorite, TAG_EDIT_USER_FAVORITE_SETTINGS,
            ContextCompat.getDrawable(requireActivity(), R.drawable.ic_favorite), getString(R.string.ACTION_MANAGE_FAVOURITE),
            this
        )
    }

    private fun initEditUserNotificationsView() {
        view!!.block_edit_notifications_settings.show()
        ItemSettingsView(
            requireContext(), view!!.block_edit_notifications_settings, TAG_EDIT_USER_NOTIFICATIONS_SETTINGS,
            ContextCompat.getDrawable(requireActivity(), R.drawable.ic_notification), getString(R.string.ACTION_MANAGE_NOTIF),
            this
        )
    }

    private fun initEditUserData() {
        view!!.block_edit_user_data_settings.show()
        ItemSettingsView(
            requireContext(), view!!.block_edit_user_data_settings, TAG_EDIT_USER_DATA_SETTINGS,
            ContextCompat.getDrawable(requireActivity(), R.drawable.ic_settings), getString(R.string.ACTION_MANAGE_DATA),
            this
        )
    }

    /* ------------------------*/
    /* CLICK                   */
    /* ------------------------*/

    private fun goToEditUserInfoPage() {
        // Current name and email go to the edit page as extras under the companion keys.
        val data = hashMapOf<String, Any>(
            EXTRA_USER_EMAIL to mCustomer.email,
            EXTRA_USER_FIRST_NAME to mCustomer.firstName,
            EXTRA_USER_LAST_NAME to mCustomer.lastName
        )

        navigateTo(Nodes.editUserInfoPage, data)
    }

    private fun goToEditPhonePage() {
        val data = hashMapOf<String, Any>(EXTRA_PHONE_NUMBER to mCustomer.phoneNumber)
        navigateTo(Nodes.editPhonePage, data)
    }

    private fun goToPasswordPage() {
        navigateTo(Nodes.editUserPasswordPage)
    }

    private fun goToEditFavoritePage() {
        navigateTo(Nodes.editUserFavoritePage)
    }

    private fun goToNotificationSettingsPage() {
        navigateTo(Nodes.notificationsSettingsPage)
    }

    private fun goToManageUserDataPage() {
        // The current marketing opt-in flag travels with the navigation so the data page starts
        // from the stored value.
        val data = hashMapOf<String, Any>(
            EXTRA_USER_OPT_IN_MARKET to mCustomer.optInMarket
        )
        navigateTo(Nodes.manageDataPage, data)
    }

    /* ------------------------*/
    /* GET USER INFO           */
    /* ------------------------*/

    private fun getUserInfo() {
        // Blocks are hidden before the request so stale rows are not shown or tapped while
        // loading, and they stay hidden if the fetch fails.
        showLoadingStatePage()

        val dialog = Toolbox.showLoadingDialog(requireActivity())

        // The first lambda is the success path and the second receives an error message; the
        // dialog is dismissed on both.
        Ralbetia.loginService.getUserInfos({
            dialog.dismiss()
            // The cast throws ClassCastException if Ralbetia.user is not a PCustomer.
            mCustomer = Ralbetia.user as PCustomer
            // The callback may arrive after the view is destroyed, and initView uses view!!, so it
            // is skipped then; mCustomer is still updated.
            if (view != null) initView()
        }, { errorMessage, _ ->
            dialog.dismiss()
            // If the fragment is no longer attached, no error dialog is shown.
            activity?.let { Toolbox.showErrorDialog(it, errorMessage, null, getString(R.string.ACTION_OK)) }
        })
    }

    /* ------------------------*/
    /* Options Menu            */
    /* ------------------------*/

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_logout, menu)
        // Index 0 takes the first item of menu_logout as the log-out entry and swaps in the tinted
        // icon.
        menu.getItem(0).icon = logOutIcon
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Other items fall through to the default handling and are not consumed here.
        if (item.itemId == R.id.action_logout) {
            manageOnClickLogOut()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private val logOutIcon: Drawable
        get() {
            // Recomputed on each access: loads ic_logout and tints it with a color chosen for
            // contrast against colorPrimary, so the icon stays readable on the primary-colored
            // bar.
            val logOutIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_logout)!!

            return PUIKitToolbox.tintWithColor(
                requireContext(), logOutIcon,
                PUIKitToolbox.determineContrastedColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            )
        }

    /* ------------------------*/
    /* Log Out                 */
    /* ------------------------*/

    private fun manageOnClickLogOut() {

        // The same view name is used for the appear event and the confirm click, so both events
        // carry one popup identifier.
        val standardPopup = PVXAnalyticsManager.View.STANDARD_POPUP.rawValue()
        Ralbetia.analyticsManager?.track(
            standardPopup,
            PAnalyticsManager.EventType.APPEAR,
            hashMapOf(
                PAnalyticsManager.DataType.FROM.content to SCREEN_NAME,
                PAnalyticsManager.DataType.TYPE.content to getString(R.string.LOG_OUT)
            )
        )

        // The trailing block is the confirmation path; it tracks the click, clears suggestion
        // history, logs out and calls startOver, in that order.
        Toolbox.showSimpleCustomDialog(
            requireActivity(),
            requireContext().getString(R.string.TEXT_LOGOUT_POPUP),
            null,
            requireContext().getString(R.string.ACTION_YES),
            requireContext().getString(R.string.ACTION_NO)
        ) {
            Ralbetia.analyticsManager
                ?.trackClic(standardPopup, getString(R.string.CONFIRM))
            LocationHistoryManager.clearSuggestionHistory()
            Ralbetia.loginService.logOut(true)
            startOver()
        }

    }

    /* ------------------------*/
    /* CONSTANT                */
    /* ------------------------*/
    companion object {

        /**
         * Keys for the extras sent to the edit pages; the receiving pages must read them with
         * these exact strings.
         */
        private const val EXTRA_USER_EMAIL = "extra-user-email"
        private const val EXTRA_USER_FIRST_NAME = "extra-user-first-name"
        private const val EXTRA_USER_LAST_NAME = "extra-user-last-name"
        private const val EXTRA_USER_OPT_IN_MARKET = "extra-user-opt-in-market"
        private const val EXTRA_PHONE_NUMBER = "extra-phone-number"
        /**
         * Row tags shared by the init methods and onClickView; each must be unique or a tap would
         * open the wrong page.
         */
        private const val TAG_EDIT_USER_INFO_SETTINGS = "tag-edit-info"
        private const val TAG_EDIT_USER_PASSWORD_SETTINGS = "tag-edit-password"
        private const val TAG_EDIT_USER_FAVORITE_SETTINGS = "tag-edit-favorite"
        private const val TAG_EDIT_USER_NOTIFICATIONS_SETTINGS = "tag-edit-notifications"
        private const val TAG_EDIT_USER_PHONE_SETTINGS = "tag-edit-phone"
        private const val TAG_EDIT_USER_DATA_SETTINGS = "tag-edit-data"
    }
}
