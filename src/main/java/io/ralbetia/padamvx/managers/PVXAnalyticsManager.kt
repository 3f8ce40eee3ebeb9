/*
 * Extends the shared analytics manager with territory forwarding and the fixed screen and view
 * identifiers used for tracking.
 */
package io.ralbetia.padamvx.managers

import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.analytics.PAnalyticsProvider
import io.ralbetia.models.backend.parameters.PTerritoryParameters

class PVXAnalyticsManager(vararg providers: PAnalyticsProvider) : PAnalyticsManager(*providers) {

    override fun onTerritoryChange(territoryName: String, currentTerritoryParameters: PTerritoryParameters) {
        // currentTerritoryParameters is not read; each provider gets the territory name and the
        // base class's brandIdentity.
        providers.forEach { it.setTerritoryIdentity(territoryName, brandIdentity) }
    }

    /**
     * Identifiers come from content, not the constant name, so renaming a constant keeps the
     * emitted string unchanged.
     */
    enum class Screen(val content: String) {
        ABOUT("About"),
        HOME("Home"),
        MENU("Menu"),
        SEARCH_RIDE("Search-Ride"),
        PROPOSITIONS("Propositions"),
        MY_RIDE("My-Ride"),
        PAST_RIDE("Past-Ride"),
        ACCOUNT("Account"),
        PAYMENT("Payment"),
        PASSENGERS("Passengers"),
        DATE_TIME("Date-Time"),
        SIGN_IN("Sign-In"),
        SIGN_UP("Sign-Up"),
        SEARCH_ADDRESS("Search-Address");

        /**
         * Prefixes the content, so SEARCH_RIDE gives "screen_Search-Ride".
         */
        fun rawValue(): String {
            return "screen_$content"
        }
    }

    enum class View(val content: String) {
        CUSTOM_POPUP("Custom-Popup"),
        BANNER("Banner"),
        NATIVE_POPUP("Native-Popup"),
        CARD_BUS_STOP("Card-Bus-Stop"),
        STANDARD_POPUP("Standard-Popup"),
        CARD_RATING("Card-Rating"),
        MENU_EDIT_RIDE("Menu-Edit-Ride"),
        CARD_EDIT_PASSENGER_RIDE("Card-Edit-Passengers-Ride"),
        CARD_DISCOUNT_TICKET("Card-Discount-Ticket"),
        COMMENT_DRIVER("Comment-Driver");

        /**
         * Prefixes the content, so CARD_EDIT_PASSENGER_RIDE gives
         * "view_Card-Edit-Passengers-Ride".
         */
        fun rawValue(): String {
            return "view_$content"
        }
    }
}
