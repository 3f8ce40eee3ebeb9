/*
 * Registers the app's navigation destinations: each screen gets a string ID constant and a node
 * object that wraps its Activity or Fragment class, and menu nodes also carry a drawable icon. All
 * of it lives in the companion object, so the IDs and nodes are shared, created once and reached
 * as Nodes.X. Three lookups work from the same ID strings: getNodeFor turns an ID into its node,
 * getPageName turns it into a title resolved through a Context, and getMenuTag gives a separate
 * label for the four menu entries. Each lookup is a plain when over the constants and returns null
 * for an ID it does not list, so an ID must be added to every lookup that should answer for it.
 */
package io.ralbetia.padamvx.navigation.nodes

import android.content.Context
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SplashActivity
import io.ralbetia.padamvx.bookingsearch.autocomplete.SearchAutocompleteActivity
import io.ralbetia.padamvx.bookingsearch.dateandtime.SearchDateTimePickerActivity
import io.ralbetia.padamvx.bookingsearch.mapsearch.MapSearchFragment
import io.ralbetia.padamvx.bookingsearch.mapsettings.MapSettingsActivity
import io.ralbetia.padamvx.bookingsearch.multidate.MultidatePropositionsActivity
import io.ralbetia.padamvx.bookingsearch.seats.SeatActivity
import io.ralbetia.padamvx.bookingvalidation.FreeRideActivity
import io.ralbetia.padamvx.contact.ContactFeedbackActivity
import io.ralbetia.padamvx.contact.ContactFragment
import io.ralbetia.padamvx.debug_settings.DebugSettingsActivity
import io.ralbetia.padamvx.map.assistancemap.HelpWebviewActivity
import io.ralbetia.padamvx.navigation.deeplinks.DeeplinkDispatcher
import io.ralbetia.padamvx.payment.payride.PayRideActivity
import io.ralbetia.padamvx.payment.payride.invoice.views.BookinPaymentInvoiceActivity
import io.ralbetia.padamvx.phoneverification.ValidatePhoneActivity
import io.ralbetia.padamvx.rideinfo.cancelledrides.CancelledRideDetailFragment
import io.ralbetia.padamvx.rideinfo.pastride.PastRideDetailFragment
import io.ralbetia.padamvx.rideinfo.rides.CancelledRidesFragment
import io.ralbetia.padamvx.rideinfo.rides.PastRidesFragment
import io.ralbetia.padamvx.rideinfo.rides.RideDetailsActivity
import io.ralbetia.padamvx.rideinfo.rides.RidesFragment
import io.ralbetia.padamvx.rideinfo.rides.UpcomingRidesFragment
import io.ralbetia.padamvx.rideinfo.upcomingride.UpcomingRideActivity
import io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking.ChangeBookingDatePropositionsActivity
import io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking.ChangeBookingDateSearchActivity
import io.ralbetia.padamvx.server_settings.ServerSettingsActivity
import io.ralbetia.padamvx.userinfo.account.AccountFragment
import io.ralbetia.padamvx.userinfo.account.editfavorites.EditUserFavoritesActivity
import io.ralbetia.padamvx.userinfo.account.editpassword.EditUserPasswordActivity
import io.ralbetia.padamvx.userinfo.account.editphone.EditUserPhoneActivity
import io.ralbetia.padamvx.userinfo.account.edituserinfo.EditUserInfoActivity
import io.ralbetia.padamvx.userinfo.account.managedata.ManageUserDataActivity
import io.ralbetia.padamvx.userinfo.account.notificationsettings.NotificationSettingsActivity
import io.ralbetia.padamvx.userinfo.account.territory.TerritorySelectionActivity
import io.ralbetia.padamvx.userinfo.reset_password.ResetPasswordActivity
import io.ralbetia.padamvx.userinfo.signin.ForgotPasswordActivity
import io.ralbetia.padamvx.userinfo.signin.SignInActivity
import io.ralbetia.padamvx.userinfo.signup.SignUpActivity
import io.ralbetia.padamvx.utils.ActivityContainer
import io.ralbetia.padamvx.utils.views.inappbanner.NotificationFullPageActivity
import io.ralbetia.padamvx.wallet.WalletFragment
import io.ralbetia.padamvx.wallet.creditcard.add.CreditCardAddWalletActivity
import io.ralbetia.padamvx.wallet.creditcard.manage.CreditCardManageWalletActivity
import io.ralbetia.padamvx.wallet.credits.buy.CreditsShopActivity
import io.ralbetia.padamvx.wallet.credits.buy.CreditsShopPayActivity

/**
 * Has no instance state or members; everything is reached through the companion, for example
 * Nodes.getNodeFor(Nodes.MENU_RIDES).
 */
class Nodes {
    /**
     * The vals below are initialized once, when the companion is first used, so every getNodeFor
     * call returns the same node instance for a given ID and identity checks between nodes hold.
     */
    companion object {

        /**
         * Private unlike the other IDs, so code outside this companion cannot name it. The lookups
         * still accept the literal string because they match on value, and mapSearchPage itself
         * stays public.
         */
        private const val HOME_MAP = "Home_MAP"
        /**
         * Menu nodes take a third argument, a drawable resource for the entry. mapSearchPage,
         * menuContact, menuRides and menuWallet are the only nodes built this way, which matches
         * the four IDs that getMenuTag answers.
         */
        val mapSearchPage: MenuNavigationNode =
            MenuNodes(MapSearchFragment::class.java, HOME_MAP, R.drawable.ic_menu_book_a_ride)
        /**
         * The const IDs are compile-time constants, so Kotlin inlines their values at each use
         * site; every lookup compares the string value, not the constant name.
         */
        const val ACTIVITY_MAIN = "Activity_MAIN"
        /**
         * Stored once and returned as this same instance by getNodeFor(ACTIVITY_MAIN); getPageName
         * gives this page an empty title.
         */
        val mainPage: ActivityNavigationNode = ActivityNodes(MainActivity::class.java, ACTIVITY_MAIN)
        const val ACTIVITY_SPLASH = "Activity_SPLASH"
        val splashPage: ActivityNavigationNode = ActivityNodes(SplashActivity::class.java, ACTIVITY_SPLASH)
        const val MENU_CONTACT = "Menu_CONTACT"
        val menuContact: MenuNavigationNode =
            MenuNodes(ContactFragment::class.java, MENU_CONTACT, R.drawable.ic_menu_contact)
        const val MENU_RIDES = "Menu_RIDES"
        val menuRides: MenuNavigationNode = MenuNodes(RidesFragment::class.java, MENU_RIDES, R.drawable.ic_menu_rides)
        const val MENU_WALLET = "Menu_WALLET"
        /**
         * Built as MenuNodes like the other menu entries but declared as FragmentNavigationNode,
         * so code that reads this field sees only the fragment-node type, while
         * getNodeFor(MENU_WALLET) returns this same object.
         */
        val menuWallet: FragmentNavigationNode =
            MenuNodes(WalletFragment::class.java, MENU_WALLET, R.drawable.ic_menu_wallet)
        const val FRAGMENT_UPCOMING_RIDES = "Fragment_UPCOMING_RIDES"
        /**
         * Fragment nodes take only the class and the ID, with no icon. Six screens use this form:
         * the three rides lists, the two ride details and the account page.
         */
        val upcomingRides: FragmentNavigationNode =
            FragmentNodes(UpcomingRidesFragment::class.java, FRAGMENT_UPCOMING_RIDES)
        const val FRAGMENT_PAST_RIDES = "Fragment_PAST_RIDES"
        val pastRides: FragmentNavigationNode =
            FragmentNodes(PastRidesFragment::class.java, FRAGMENT_PAST_RIDES)
        const val FRAGMENT_PAST_DETAIL_RIDE = "Fragment_PAST_DETAIL_RIDE"
        val pastDetailRide: FragmentNavigationNode =
            FragmentNodes(PastRideDetailFragment::class.java, FRAGMENT_PAST_DETAIL_RIDE)
        const val FRAGMENT_CANCELLED_RIDES = "Fragment_CANCELLED_RIDES"
        val cancelledRides: FragmentNavigationNode =
            FragmentNodes(CancelledRidesFragment::class.java, FRAGMENT_CANCELLED_RIDES)
        const val FRAGMENT_CANCELLED_DETAIL_RIDE = "Fragment_CANCELLED_DETAIL_RIDE"
        val cancelledDetailRide: FragmentNavigationNode =
            FragmentNodes(CancelledRideDetailFragment::class.java, FRAGMENT_CANCELLED_DETAIL_RIDE)
        const val FRAGMENT_ACCOUNT = "Fragment_ACCOUNT"
        /**
         * Account is a plain fragment node, not a menu node, so it has no icon and getMenuTag
         * returns null for FRAGMENT_ACCOUNT.
         */
        val accountPage: FragmentNavigationNode = FragmentNodes(AccountFragment::class.java, FRAGMENT_ACCOUNT)
        const val ACTIVITY_EDIT_USER_INFO = "Activity_EDIT_USER_INFO"
        val editUserInfoPage: ActivityNavigationNode = ActivityNodes(EditUserInfoActivity::class.java, ACTIVITY_EDIT_USER_INFO)
        const val ACTIVITY_EDIT_PHONE = "Activity_EDIT_PHONE"
        val editPhonePage: ActivityNavigationNode = ActivityNodes(EditUserPhoneActivity::class.java, ACTIVITY_EDIT_PHONE)
        const val ACTIVITY_VALIDATE_PHONE = "Activity_VALIDATE_PHONE"
        val validatePhonePage: ActivityNavigationNode = ActivityNodes(ValidatePhoneActivity::class.java, ACTIVITY_VALIDATE_PHONE)
        const val ACTIVITY_EDIT_USER_PASSWORD = "Activity_EDIT_USER_PASSWORD"
        val editUserPasswordPage: ActivityNavigationNode =
            ActivityNodes(EditUserPasswordActivity::class.java, ACTIVITY_EDIT_USER_PASSWORD)
        const val ACTIVITY_EDIT_FAVORITE = "Activity_EDIT_FAVORITE"
        val editUserFavoritePage: ActivityNavigationNode =
            ActivityNodes(EditUserFavoritesActivity::class.java, ACTIVITY_EDIT_FAVORITE)
        const val ACTIVITY_NOTIFICATION_SETTINGS = "Activity_NOTIFICATION_SETTINGS"
        val notificationsSettingsPage: ActivityNavigationNode =
            ActivityNodes(NotificationSettingsActivity::class.java, ACTIVITY_NOTIFICATION_SETTINGS)
        const val ACTIVITY_EDIT_USER_DATA = "Activity_EDIT_USER_DATA"
        val manageDataPage: ActivityNavigationNode =
            ActivityNodes(ManageUserDataActivity::class.java, ACTIVITY_EDIT_USER_DATA)
        /**
         * The stored value is spelled as it stands here, and the lookups match that exact string,
         * so a caller that passes a retyped literal instead of this constant gets null.
         */
        const val ACTIVITY_TERRITORY_SELECTION = "Activty_TERRITORY_SELECTION"
        val territorySelectionPage: ActivityNavigationNode =
            ActivityNodes(TerritorySelectionActivity::class.java, ACTIVITY_TERRITORY_SELECTION)
        const val ACTIVITY_DATE_SELECTION = "Activity_DATE_SELECTION"
        val dateSelectionPage: ActivityNavigationNode =
            ActivityNodes(SearchDateTimePickerActivity::class.java, ACTIVITY_DATE_SELECTION)
        const val ACTIVITY_SEATS_SELECTION = "Activity_SEATS_SELECTION"
        val seatsSelectionPage: ActivityNavigationNode =
            ActivityNodes(SeatActivity::class.java, ACTIVITY_SEATS_SELECTION)
        const val ACTIVITY_MAP_SETTINGS = "Activity_MAP_SETTINGS"
        val mapSettingsPage: ActivityNavigationNode =
            ActivityNodes(MapSettingsActivity::class.java, ACTIVITY_MAP_SETTINGS)
        const val ACTIVITY_AUTOCOMPLETE = "Activity_AUTOCOMPLETE"
        val autoCompletePage: ActivityNavigationNode =
            ActivityNodes(SearchAutocompleteActivity::class.java, ACTIVITY_AUTOCOMPLETE)
        const val ACTIVITY_SIGN_UP = "Activity_SIGN_UP"
        val signUpPage: ActivityNavigationNode = ActivityNodes(SignUpActivity::class.java, ACTIVITY_SIGN_UP)
        const val ACTIVITY_SIGN_IN = "Activity_SIGN_IN"
        val signInPage: ActivityNavigationNode = ActivityNodes(SignInActivity::class.java, ACTIVITY_SIGN_IN)
        const val ACTIVITY_FORGOT_PASSWORD = "Activity_FORGOT_PASSWORD"
        val forgotPasswordPage: ActivityNavigationNode =
            ActivityNodes(ForgotPasswordActivity::class.java, ACTIVITY_FORGOT_PASSWORD)
        const val ACTIVITY_CONTACT_FEEDBACK = "Activity_CONTACT_FEEDBACK"
        val contactFeedbackPage: ActivityNavigationNode =
            ActivityNodes(ContactFeedbackActivity::class.java, ACTIVITY_CONTACT_FEEDBACK)
        const val ACTIVITY_MODIFY_BOOKING = "Activity_MODIFY_BOOKING"
        val modifyBookingPage: ActivityNavigationNode =
            ActivityNodes(ChangeBookingDateSearchActivity::class.java, ACTIVITY_MODIFY_BOOKING)
        const val ACTIVITY_MODIFY_BOOKING_PROPOSITIONS = "Activity_MODIFY_BOOKING_PROPOSITIONS"
        val modifyBookingPropositionsPage: ActivityNavigationNode =
            ActivityNodes(
                ChangeBookingDatePropositionsActivity::class.java,
                ACTIVITY_MODIFY_BOOKING_PROPOSITIONS
            )
        /**
         * Unlike most IDs this value is all upper case. String matching in when is case-sensitive,
         * so only this exact casing resolves; the same holds for ACTIVITY_BOOKING_PAYMENTINVOICE.
         */
        const val ACTIVITY_DETAILRIDE = "ACTIVITY_DETAILRIDE"
        val detailRidePage: ActivityNavigationNode =
            ActivityNodes(RideDetailsActivity::class.java, ACTIVITY_DETAILRIDE)
        const val ACTIVITY_PAYRIDE = "Activity_PAYRIDE"
        val payrideFunnel: ActivityNavigationNode = ActivityNodes(PayRideActivity::class.java, ACTIVITY_PAYRIDE)
        const val ACTIVITY_FREERIDE = "Activity_FREERIDE"
        val freeRideFunnel: ActivityNavigationNode = ActivityNodes(FreeRideActivity::class.java, ACTIVITY_FREERIDE)

        const val ACTIVITY_CURRENTRIDE = "Activity_CURRENTRIDE"
        /**
         * The ID and field name say current ride, but the node wraps UpcomingRideActivity, so
         * lookups by ACTIVITY_CURRENTRIDE resolve to the node for that class.
         */
        val currentrideFunnel: ActivityNavigationNode = ActivityNodes(UpcomingRideActivity::class.java, ACTIVITY_CURRENTRIDE)
        const val ACTIVITY_BOOKING_PAYMENTINVOICE = "ACTIVITY_BOOKING_PAYMENTINVOICE"
        val paymentInvoicePage: ActivityNavigationNode = ActivityNodes(BookinPaymentInvoiceActivity::class.java, ACTIVITY_BOOKING_PAYMENTINVOICE)
        const val ACTIVITY_NOTIFICATION_FULL_PAGE = "Activity_NOTIFICATION_FULL_PAGE"
        val notificationFullPage: ActivityNavigationNode = ActivityNodes(NotificationFullPageActivity::class.java, ACTIVITY_NOTIFICATION_FULL_PAGE)
        const val ACTIVITY_HELP_WEBVIEW = "Activity_HELP_WEBVIEW"
        val helpWebViewPage: ActivityNavigationNode =
            ActivityNodes(HelpWebviewActivity::class.java, ACTIVITY_HELP_WEBVIEW)
        const val ACTIVITY_DEBUG_SETTINGS = "Activity_DEBUG_SETTINGS"
        val debugSettingsPage: ActivityNavigationNode =
            ActivityNodes(DebugSettingsActivity::class.java, ACTIVITY_DEBUG_SETTINGS)
        const val ACTIVITY_CONTAINER = "Activity_CONTAINER"
        /**
         * A container activity registered like any other page; getPageName gives it an empty
         * title, the same as the main and splash pages.
         */
        val activityContainer: ActivityNavigationNode = ActivityNodes(ActivityContainer::class.java, ACTIVITY_CONTAINER)
        const val ACTIVITY_SERVER_SETTINGS = "Activity_SERVER_SETTINGS"
        val serverSettingsPage: ActivityNavigationNode =
            ActivityNodes(ServerSettingsActivity::class.java, ACTIVITY_SERVER_SETTINGS)
        /**
         * The value starts with Fragment_ although the node wraps an activity class. The prefix
         * means nothing to the lookups, which compare the whole string.
         */
        const val ACTIVITY_MULTIDATE_PROPOSITIONS = "Fragment_MULTIDATE_PROPOSITIONS"
        val multidatePropositions: ActivityNavigationNode =
            ActivityNodes(MultidatePropositionsActivity::class.java, ACTIVITY_MULTIDATE_PROPOSITIONS)
        const val ACTIVITY_ADD_CB = "Activity_ADD_CB"
        val addCBPage: ActivityNavigationNode = ActivityNodes(CreditCardAddWalletActivity::class.java, ACTIVITY_ADD_CB)
        const val ACTIVITY_MANAGE_CB = "Activity_MANAGE_CB"
        val manageCBPage: ActivityNavigationNode =
            ActivityNodes(CreditCardManageWalletActivity::class.java, ACTIVITY_MANAGE_CB)
        const val ACTIVITY_SHOP_CREDITS = "Activity_SHOP_CREDITS"
        val shopCreditsPage: ActivityNavigationNode =
            ActivityNodes(CreditsShopActivity::class.java, ACTIVITY_SHOP_CREDITS)
        const val ACTIVITY_SHOP_CREDITS_PAY = "Activity_SHOP_CREDITS_PAY"
        val shopCreditsPayPage: ActivityNavigationNode =
            ActivityNodes(CreditsShopPayActivity::class.java, ACTIVITY_SHOP_CREDITS_PAY)
        /**
         * This ID has no node. getNodeFor falls through to null for it, getPageName still returns
         * the wallet title, and getMenuTag returns null.
         */
        const val ACTIVITY_PURCHASE_CREDIT = "Activity_PURCHASE_CREDIT"
        const val ACTIVITY_DEEPLINK_MANAGER = "Activity_DEEPLINK_MANAGER"
        /**
         * Wraps DeeplinkDispatcher as an ordinary activity node; getPageName gives it an empty
         * title.
         */
        val deeplinkManager: ActivityNavigationNode =
            ActivityNodes(DeeplinkDispatcher::class.java, ACTIVITY_DEEPLINK_MANAGER)
        const val ACTIVITY_RESET_PASSWORD = "Activity_RESET_PASSWORD"
        val resetPasswordPage: ActivityNavigationNode =
            ActivityNodes(ResetPasswordActivity::class.java, ACTIVITY_RESET_PASSWORD)

        /**
         * DEFINE THE LINK BETWEEN THE NODE IDS AND NODES
         * Returns the node registered for the given ID, or null if there is none
         */
        fun getNodeFor(name: String): NavigationNode? {
            // Kotlin checks each branch with equals in order and takes the first match, so if two
            // constants ever held the same string, the later branch would never be reached.
            // Example: "Menu_RIDES" selects menuRides, while "menu_rides" matches no branch and
            // yields null.
            return when (name) {
                // Every ID declared above is listed here except ACTIVITY_PURCHASE_CREDIT, 47
                // branches in all. A new node needs its own branch here, or it cannot be looked up
                // by ID even though its val exists.
                ACTIVITY_SPLASH -> splashPage
                ACTIVITY_CONTAINER -> activityContainer
                ACTIVITY_MAIN -> mainPage
                HOME_MAP -> mapSearchPage
                MENU_CONTACT -> menuContact
                MENU_RIDES -> menuRides
                MENU_WALLET -> menuWallet
                FRAGMENT_ACCOUNT -> accountPage
                FRAGMENT_PAST_RIDES -> pastRides
                FRAGMENT_CANCELLED_RIDES -> cancelledRides
                FRAGMENT_UPCOMING_RIDES -> upcomingRides
                FRAGMENT_PAST_DETAIL_RIDE -> pastDetailRide
                FRAGMENT_CANCELLED_DETAIL_RIDE -> cancelledDetailRide
                ACTIVITY_EDIT_USER_INFO -> editUserInfoPage
                ACTIVITY_EDIT_PHONE -> editPhonePage
                ACTIVITY_VALIDATE_PHONE -> validatePhonePage
                ACTIVITY_EDIT_USER_PASSWORD -> editUserPasswordPage
                ACTIVITY_EDIT_FAVORITE -> editUserFavoritePage
                ACTIVITY_NOTIFICATION_SETTINGS -> notificationsSettingsPage
                ACTIVITY_EDIT_USER_DATA -> manageDataPage
                ACTIVITY_TERRITORY_SELECTION -> territorySelectionPage
                ACTIVITY_DATE_SELECTION -> dateSelectionPage
                ACTIVITY_SEATS_SELECTION -> seatsSelectionPage
                ACTIVITY_AUTOCOMPLETE -> autoCompletePage
                ACTIVITY_MAP_SETTINGS -> mapSettingsPage
                ACTIVITY_SIGN_UP -> signUpPage
                ACTIVITY_SIGN_IN -> signInPage
                ACTIVITY_FORGOT_PASSWORD -> forgotPasswordPage
                ACTIVITY_CONTACT_FEEDBACK -> contactFeedbackPage
                ACTIVITY_MODIFY_BOOKING -> modifyBookingPage
                ACTIVITY_MODIFY_BOOKING_PROPOSITIONS -> modifyBookingPropositionsPage
                ACTIVITY_DETAILRIDE -> detailRidePage
                ACTIVITY_PAYRIDE -> payrideFunnel
                ACTIVITY_FREERIDE -> freeRideFunnel
                ACTIVITY_CURRENTRIDE -> currentrideFunnel
                ACTIVITY_BOOKING_PAYMENTINVOICE -> paymentInvoicePage
                ACTIVITY_NOTIFICATION_FULL_PAGE -> notificationFullPage
                ACTIVITY_HELP_WEBVIEW -> helpWebViewPage
                ACTIVITY_SERVER_SETTINGS -> serverSettingsPage
                ACTIVITY_DEBUG_SETTINGS -> debugSettingsPage
                ACTIVITY_MULTIDATE_PROPOSITIONS -> multidatePropositions
                ACTIVITY_ADD_CB-> addCBPage
                ACTIVITY_MANAGE_CB-> manageCBPage
                ACTIVITY_SHOP_CREDITS-> shopCreditsPage
                ACTIVITY_SHOP_CREDITS_PAY -> shopCreditsPayPage
                ACTIVITY_DEEPLINK_MANAGER -> deeplinkManager
                ACTIVITY_RESET_PASSWORD -> resetPasswordPage
                else -> null
            }
        }

        /**
         * PAGE NAMES
         * Get the name of the given node
         */
        fun getPageName(name: String, context: Context): String? {
            // Titles are resolved on each call through context.getString, so the text follows that
            // context's resources and configuration, and this method needs a Context where
            // getNodeFor does not. Unlike getNodeFor, it covers every ID in the companion,
            // ACTIVITY_PURCHASE_CREDIT included, and returns null only for a string that none of
            // them match.
            return when (name) {
                // These IDs return an empty title rather than null, so a caller can tell a known
                // page with no title from an unknown ID. The deeplink manager and reset password
                // IDs below behave the same way.
                ACTIVITY_MAIN -> ""
                ACTIVITY_CONTAINER -> ""
                ACTIVITY_SPLASH -> ""
                HOME_MAP -> context.getString(R.string.TITLE_BOOK_RIDE)
                MENU_CONTACT -> context.getString(R.string.TITLE_HELP_AND_CONTACT)
                MENU_RIDES -> context.getString(R.string.TITLE_MY_RIDES)
                MENU_WALLET -> context.getString(R.string.TITLE_WALLET)
                FRAGMENT_ACCOUNT -> context.getString(R.string.TITLE_MY_ACCOUNT)
                FRAGMENT_UPCOMING_RIDES -> context.getString(R.string.LABEL_UPCOMING_RIDES)
                FRAGMENT_PAST_RIDES -> context.getString(R.string.LABEL_PAST_RIDES)
                FRAGMENT_CANCELLED_RIDES -> context.getString(R.string.LABEL_CANCELLED_RIDES)
                FRAGMENT_PAST_DETAIL_RIDE -> context.getString(R.string.TITLE_MY_PAST_RIDE)
                FRAGMENT_CANCELLED_DETAIL_RIDE -> context.getString(R.string.TITLE_MY_CANCELLED_RIDE)
                ACTIVITY_VALIDATE_PHONE -> context.getString(R.string.PAGE_TITLE_PHONE_NUMBER)
                // Six account editing screens share the TITLE_MY_ACCOUNT resource with the account
                // fragment, so changing that string changes all seven titles. Other resources
                // shared by more than one ID are TITLE_HELP_AND_CONTACT, TITLE_MODIFY_BOOKING,
                // TITLE_MY_RIDE, TITLE_PAYMENT and TITLE_WALLET.
                ACTIVITY_EDIT_USER_INFO -> context.getString(R.string.TITLE_MY_ACCOUNT)
                ACTIVITY_EDIT_PHONE -> context.getString(R.string.TITLE_MY_ACCOUNT)
                ACTIVITY_EDIT_USER_PASSWORD -> context.getString(R.string.TITLE_MY_ACCOUNT)
                ACTIVITY_EDIT_FAVORITE -> context.getString(R.string.TITLE_MY_ACCOUNT)
                ACTIVITY_NOTIFICATION_SETTINGS -> context.getString(R.string.TITLE_MY_ACCOUNT)
                ACTIVITY_EDIT_USER_DATA -> context.getString(R.string.TITLE_MY_ACCOUNT)
                ACTIVITY_TERRITORY_SELECTION -> context.getString(R.string.TITLE_CHOOSE_TERRITORY)
                ACTIVITY_DATE_SELECTION -> context.getString(R.string.TITLE_DATE_AND_TIME)
                ACTIVITY_SEATS_SELECTION -> context.getString(R.string.TITLE_PASSENGER_NUMBER)
                ACTIVITY_MAP_SETTINGS -> context.getString(R.string.ACTION_SETTINGS)
                ACTIVITY_AUTOCOMPLETE -> context.getString(R.string.TITLE_YOUR_ARRIVAL_RIDE)
                // Literal titles such as this one bypass the context, so they come back the same
                // whatever the context's locale, unlike the resource-backed titles around them.
                ACTIVITY_SIGN_UP -> "Inscription" // TODO : HARDCODED STRING
                ACTIVITY_SIGN_IN -> "Connexion" // TODO : HARDCODED STRING
                ACTIVITY_FORGOT_PASSWORD -> context.getString(R.string.PAGE_TITLE_FORGOT_EMAIL)
                ACTIVITY_CONTACT_FEEDBACK -> context.getString(R.string.TITLE_HELP_AND_CONTACT)
                ACTIVITY_MODIFY_BOOKING -> context.getString(R.string.TITLE_MODIFY_BOOKING)
                // Both booking-change screens share one title, so moving from the date search to
                // the propositions leaves the title text unchanged.
                ACTIVITY_MODIFY_BOOKING_PROPOSITIONS -> context.getString(R.string.TITLE_MODIFY_BOOKING)
                ACTIVITY_DETAILRIDE -> context.getString(R.string.TITLE_MY_RIDE)
                ACTIVITY_PAYRIDE -> context.getString(R.string.TITLE_PAYMENT)
                ACTIVITY_FREERIDE -> "Validation de mon trajet" // TODO : HARDCODED STRING
                ACTIVITY_CURRENTRIDE -> context.getString(R.string.TITLE_MY_RIDE)
                ACTIVITY_BOOKING_PAYMENTINVOICE -> context.getString(R.string.ACTION_PAYMENT_HISTORY)
                ACTIVITY_NOTIFICATION_FULL_PAGE -> context.getString(R.string.PAGE_TITLE_MANAGE_NOTIFICATIONS)
                ACTIVITY_HELP_WEBVIEW -> "Aide" // TODO : HARDCODED STRING
                ACTIVITY_DEBUG_SETTINGS -> "Paramètres de l'app" // TODO : HARDCODED STRING
                ACTIVITY_SERVER_SETTINGS -> "Server settings" // TODO : HARDCODED STRING
                ACTIVITY_MULTIDATE_PROPOSITIONS -> context.getString(R.string.TITLE_BOOK_RIDES)
                ACTIVITY_ADD_CB-> context.getString(R.string.TITLE_ADD_CB)
                ACTIVITY_MANAGE_CB-> context.getString(R.string.TITLE_MANAGE_CB)
                ACTIVITY_SHOP_CREDITS -> context.getString(R.string.TITLE_ADD_CREDITS)
                ACTIVITY_SHOP_CREDITS_PAY -> context.getString(R.string.TITLE_PAYMENT)
                // Returns the wallet title for an ID that has no node in getNodeFor, so a title
                // can exist here for a page that cannot be resolved to a node.
                ACTIVITY_PURCHASE_CREDIT -> context.getString(R.string.TITLE_WALLET)
                ACTIVITY_DEEPLINK_MANAGER -> ""
                ACTIVITY_RESET_PASSWORD -> ""
                else -> null
            }
        }

        /**
         * MENU TAGS
         * Define here the tags that will be applied to menu and menu funnel items
         * (Useful if you want the title of the menu to be different from the pages it leads to)
         */
        fun getMenuTag(name: String, context: Context): String? {
            // Only the four menu IDs get a tag; every other ID yields null, including the pages
            // reached from a menu. Example: MENU_RIDES gives the MY_BOOKINGS string here, while
            // getPageName gives TITLE_MY_RIDES for the same ID, so the menu entry and the page
            // title can read differently.
            return when (name) {
                MENU_WALLET -> context.getString(R.string.MY_WALLET)
                MENU_CONTACT -> context.getString(R.string.CONTACT)
                MENU_RIDES -> context.getString(R.string.MY_BOOKINGS)
                // HOME_MAP can be used here although it is private, because this match runs inside
                // the companion that declares it.
                HOME_MAP -> context.getString(R.string.BOOK_A_RIDE)
                else -> null
            }
        }
    }
}
