/*
 * Turns app actions for customers and drivers into backend requests and hands parsed model objects
 * back through success and failure callbacks. Most methods fill a HashMap of request fields and
 * pass it, with an HTTP verb and an endpoint name from the companion object, to callRalbetiaAPI or
 * callRalbetiaAPIV2. They then read the JSONObject reply in the success lambda. Both helpers count
 * the call with Ralbetia.testManager before handing it to parameters.builder, which performs the
 * request. The multi-date methods fan out one request per date into a local map and call ready
 * once that map holds an entry for every date.
 */
package io.ralbetia.api

import io.ralbetia.core.Ralbetia
import io.ralbetia.core.interfaces.RalbetiaGeneralParameters
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCaptcha
import io.ralbetia.models.backend.PCurrentBookingInfo
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PDriver
import io.ralbetia.models.backend.PDriverBooking
import io.ralbetia.models.backend.PDriverService
import io.ralbetia.models.backend.PFavorites
import io.ralbetia.models.backend.PFixedLineProposition
import io.ralbetia.models.backend.PMarketingEvent
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PPlace
import io.ralbetia.models.backend.PPopup
import io.ralbetia.models.backend.PPosition
import io.ralbetia.models.backend.PReduction
import io.ralbetia.models.backend.PReferralCode
import io.ralbetia.models.backend.PRequestInfo
import io.ralbetia.models.backend.PRestError
import io.ralbetia.models.backend.PRideHistory
import io.ralbetia.models.backend.PRidePropositionBasic
import io.ralbetia.models.backend.PRidePropositionReduction
import io.ralbetia.models.backend.PWallet
import io.ralbetia.models.backend.PZone
import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.models.backend.parameters.PServerParameters
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import io.ralbetia.models.frontend.payment.PaymentParams
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.models.frontend.payment.toJson
import io.ralbetia.models.frontend.server.PServer
import io.ralbetia.services.RequestType
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.putIfExist

import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineDispatcher

import org.json.JSONArray
import org.json.JSONObject

/**
 * parameters supplies the request builder used by every method. getServiceZone also reads the
 * token, user type, server URL, territory, app version and platform token from it directly.
 */
class PAPIManager(private var parameters: RalbetiaGeneralParameters) {
    companion object {
        /**
         * Endpoint names passed to the builder as functionName. A few carry an extra path segment,
         * such as the payment/ prefix of GET_CREDIT_BALANCE. Names used by the booking-change
         * methods are prefixed with a booking id at the call site.
         */
        private const val SIGNIN = "signin"
        private const val SIGNUP = "signup"
        private const val QUICK_SIGNUP = "quick-signup"
        private const val RESET_PASSWORD_EMAIL = "reset-user-password-email"
        private const val RESET_USER_PASSWORD = "reset-user-password"
        private const val UPDATE_USER_PASSWORD = "update-user-password"
        private const val GET_TERRITORY_PARAMETERS = "get-territory-parameters"
        private const val GET_PARAMETERS = "get-parameters"
        private const val GET_PHONE_NUMBER_VALIDATION_CODE = "get-phone-number-validation-code"
        private const val VALIDATE_PHONE_NUMBER = "validate-phone-number"
        private const val GET_CUSTOMER_PROFILE = "get-customer-profile"
        private const val UPDATE_USER_PROFILE = "update-user-profile"
        private const val DELETE_CUSTOMER_ACCOUNT = "delete-customer-account"
        private const val GET_CREDIT_BALANCE = "payment/get-credit-balance"
        private const val GET_PURCHASE_CREDIT_CONDITIONS = "get-credit-purchase-conditions"
        private const val PURCHASE_CREDIT = "purchase-credit"
        private const val CHECK_PROMO_CODE = "check-promo-code"
        private const val SET_FAVORITE = "set-favorite"
        private const val GET_FAVORITE = "get-favorite"
        private const val SEARCH_NODES = "search-nodes"
        private const val GET_SERVICE_ZONES = "get-service-zones"
        private const val GET_ZONES_POLYGON = "get-zones-polygons"
        private const val GET_RIDES = "get-rides"
        /**
         * The only name here that goes through callRalbetiaAPIV2 as a resource path rather than as
         * a version-one function name.
         */
        private const val GET_FIXED_LINES = "fixed-lines/search-trips"
        private const val GET_RIDES_MULTINODE = "get-rides-multinode"
        private const val GET_SEARCH_REQUEST = "get-search-request"
        private const val VALIDATE_BOOKING = "validate-booking"
        private const val GET_CUSTOMER_LAST_BOOKINGS = "get-customer-last-bookings"
        private const val GET_CUSTOMER_NEXT_BOOKINGS = "get-customer-next-reservations"
        private const val GET_CUSTOMER_PAST_RESERVATIONS = "get-customer-past-reservations"
        private const val GET_CUSTOMER_CANCELLED_RESERVATIONS =
            "get-customer-cancelled-reservations"
        private const val GET_CURRENT_RESERVATION_INFOS = "get-current-reservation-infos"
        private const val GET_BOOKING_LAST_UPDATE = "get-booking-last-update"
        private const val RATE_PAST_RESERVATION = "rate-past-reservation"
        private const val CANCEL_RESERVATION = "cancel-reservation"
        private const val COMMENT_CANCELLED_RESERVATIONS = "comment-cancelled-reservation"
        private const val GET_CANCELLATION_REASONS = "get-cancellation-reasons"
        private const val GET_CURRENT_INAPP_NOTIFICATIONS = "get-current-inapp-notifications"
        /**
         * CHANGE_BOOKING_SEARCH, CHANGE_BOOKING_SEAT and CHANGE_BOOKING_VALIDATE are always
         * preceded by the booking id. Booking 42 with CHANGE_BOOKING_SEAT gives
         * "42/change-booking-seats".
         */
        private const val CHANGE_BOOKING_SEARCH = "change-booking-search"
        private const val CHANGE_BOOKING_SEAT = "change-booking-seats"
        private const val VOTE_FOR_BUS_LINE = "vote-for-bus-line"
        private const val CHANGE_BOOKING_VALIDATE = "change-booking-validate"
        private const val GET_CUSTOMER_DISCOUNT_PROFILES = "get-customer-profile"
        private const val GET_APPLICABLE_DISCOUT_FOR_PROPOSITIONS =
            "get-applicable-discount-profiles-for-customer-proposition"
        private const val GET_CUSTOMER_PROPOSITION_PRICE =
            "get-customer-proposition-price"

        /**
         * Endpoint names for the driver-side methods further down. updateDriverProfile reuses
         * UPDATE_USER_PROFILE from the customer block instead of a driver-specific name, and the
         * three place-sync methods share SYNC_DRIVER_PLACES.
         */
        private const val GET_DRIVER_PROFILE = "get-driver-profile"
        private const val UPDATE_DRIVER_LOCATION = "update-driver-location"
        private const val SYNC_DRIVER_PLACES = "sync-driver-places"
        private const val DRIVER_INSERTION_PASSENGER = "driver-insertion-passenger"
        private const val GET_DRIVER_SERVICE_DETAILS = "get-driver-service-places"
        private const val GET_CURRENT_DRIVER_SERVICE = "get-current-driver-service"
        private const val GET_DRIVER_NEXT_SERVICES = "get-driver-next-services"
        private const val GET_DRIVER_PAST_SERVICES = "get-driver-past-services"
        private const val GET_DRIVER_CANCELLED_SERVICES = "get-driver-cancelled-services"
        private const val START_DRIVER_SERVICE = "start-driver-service"
        private const val CONFIRM_DRIVER_DEVIATION = "confirm-driver-deviation"
        private const val PERMANENCE_CONTACT = "permanence-contact"

        const val CODE_UNBOOKABLE_LINE = 745

        /**
         * Page size sent as "limit" by the next, past and cancelled booking lists and by the three
         * driver service lists. getRidesHistory takes its own limit instead.
         */
        private const val LIMIT_PAGINATION = 10

        private const val BOOKINGS = "bookings"
        private const val CUSTOMERS = "customers"
        /**
         * Two %s slots, filled in order with the customer id and then the booking id.
         * String.format with 3 and 15 gives "customers/3/bookings/15/", the path
         * updateBookingComment patches.
         */
        private const val CUSTOMERS_BOOKINGS = "$CUSTOMERS/%s/$BOOKINGS/%s/"
        private const val SLASH_ID = "/%s/"

    }

    /**
     * Route for the version-one endpoints. getParams and postParams default to null, so each
     * caller passes only the map it fills. success receives the parsed reply object. failure
     * receives a message, a status code and an optional error body, which most public methods drop
     * before calling their own failure.
     */
    private fun callRalbetiaAPI(callType: PRestBuilder.HTTPVerb,
                             functionName: String,
                             getParams: Map<String, Any>? = null,
                             postParams: Map<String, Any>? = null,
                             dispatcher: CoroutineDispatcher? = null,
                             success: (JSONObject) -> Unit,
                             failure: (String, Int, JSONObject?) -> Unit)
    {
        // The counter rises before delegating, so every request sent this way is counted whether
        // it later succeeds or fails. getServiceZone calls the builder directly and is not
        // counted.
        Ralbetia.testManager.incrementAsyncCall()
        parameters.builder.ralbetiaCall(
            callType,
            functionName,
            getParams,
            postParams,
            dispatcher,
            success,
            failure)
    }

    /**
     * Same as callRalbetiaAPI, but it uses the builder's V2 entry point and takes a resource path
     * such as "customers/7/bookings/42/" instead of a function name. It also counts the call with
     * the test manager.
     */
    private fun callRalbetiaAPIV2(callType: PRestBuilder.HTTPVerb,
                               path: String,
                               getParams: Map<String, Any>? = null,
                               postParams: Map<String, Any>? = null,
                               dispatcher: CoroutineDispatcher? = null,
                               success: (JSONObject) -> Unit,
                               failure: (String, Int, JSONObject?) -> Unit)
    {
        Ralbetia.testManager.incrementAsyncCall()
        parameters.builder.ralbetiaCallV2(
            callType,
            path,
            getParams,
            postParams,
            dispatcher,
            success,
            failure)
    }

    // -------------------------------   Sign In / Sign Up -------------------------------

    fun logIn(type: PServerParameters.UserSettings.LoginType,
              identifier: String,
              password: String,
              success: (token: String) -> Unit,
              failure: (error: String, statusCode: Int, errorJson: JSONObject?) -> Unit)
    {

        // The identifier is stored under the LoginType's stringValue, so the key it travels under
        // changes with the chosen login type, while the password key is fixed.
        val map = HashMap<String, Any>()
        map[type.stringValue] = identifier
        map["password"] = password

        // it["token"] is JSONObject.get, which throws a JSONException inside the success lambda
        // when the key is missing, and toString turns a JSON null into the text "null". failure is
        // forwarded unchanged, so the caller also receives the error body.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, SIGNIN, postParams = map, success = {
            val token = it["token"].toString()
            success(token)
        }, failure = failure)
    }

    fun sendRequestResetPassword(email: String,
                                 success: (message: String) -> Unit,
                                 failure: (error: String, statusCode: Int?) -> Unit)
    {
        val map = HashMap<String, Any>()
        map["email"] = email

        // failure's statusCode is declared nullable, yet it is filled from the builder's Int here
        // and so always carries a value. The error body is dropped.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, RESET_PASSWORD_EMAIL, postParams = map, success = {
            success(it["message"].toString())
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun resetPassword(password: String,
                      confirmedPassword: String,
                      token: String,
                      success: (message: String) -> Unit,
                      failure: (error: String, statusCode: Int, errorJson: JSONObject?) -> Unit)
    {
        // Both password copies and the token are sent as given. This method does not compare them
        // before sending, so any mismatch is reported only through the server's failure.
        val map = HashMap<String, Any>()
        map["password"] = password
        map["password_confirmation"] = confirmedPassword
        map["token"] = token

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, RESET_USER_PASSWORD, postParams = map, success = {
            success(it["message"].toString())
        }, failure = failure)
    }

    fun updatePassword(currentPassword: String,
                       newPassword: String,
                       confirmedPassword: String,
                       success: (message: String) -> Unit,
                       failure: (error: String, statusCode: Int, errorJson: JSONObject?) -> Unit)
    {
        // The current password goes with the new one and its confirmation. The three keys differ
        // from resetPassword's, which uses password and password_confirmation.
        val map = HashMap<String, Any>()
        map["current_password"] = currentPassword
        map["new_password"] = newPassword
        map["new_password_confirmation"] = confirmedPassword

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, UPDATE_USER_PASSWORD, postParams = map, success = {
            success(it["message"].toString())
        }, failure = failure)
    }

    /**
     * Calls the builder's long ralbetiaCall overload itself and passes token, user type, base URL,
     * territory, app version and platform token explicitly. Passing a server swaps only the base
     * URL, and every other value still comes from parameters. The popup is shown before success
     * runs, and failure drops the error body.
     */
    fun getServiceZone(server: PServer? = null,
                       success: () -> Unit,
                       failure: (error: String, statusCode: Int) -> Unit)
    {
        // The response is shown as a popup with empty button actions, and then success runs. The
        // call goes to the given server, else to the current one.
        parameters.builder.ralbetiaCall(parameters.token, PRestBuilder.HTTPVerb.GET, parameters.userType, server?.URL ?: parameters.serverUrl,
            parameters.serverTerritory, parameters.appVersion, parameters.platformToken, GET_SERVICE_ZONES, null, null, null, success = {
            val popup = PPopup(it)
            popup.displayPopup({}, {}, {}, {})
            success()
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    /**
     * The territory is appended as a path segment without further encoding, so "west" requests
     * "get-territory-parameters/west". The whole reply becomes one PTerritoryParameters.
     */
    fun getTerritoryParameters(territory: String,
                               success: (territoryParameters: PTerritoryParameters) -> Unit,
                               failure: (error: String, statusCode: Int) -> Unit)
    {
        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, "${GET_TERRITORY_PARAMETERS}/$territory",
            success = {
            val territoryParameters = PTerritoryParameters(it)
            success(territoryParameters)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getParameters(success: (serverParameters: PServerParameters, territoryParameters: ArrayList<PTerritoryParameters>) -> Unit,
                      failure: (error: String, statusCode: Int) -> Unit)
    {
        // The whole reply feeds PServerParameters, while the territories array is read entry by
        // entry. A reply without territories yields an empty list rather than a failure.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_PARAMETERS, success = {
            val serverParameters = PServerParameters(it)
            val territoryArray: ArrayList<PTerritoryParameters> = arrayListOf()
            if (it.has("territories")) {
                val territories = it.getJSONArray("territories")
                // The range is inclusive, so it also visits index length(). org.json's isNull
                // reports an out-of-range index as null, so that last step hits continue and never
                // reaches getJSONObject. With three territories, indexes 0 to 2 are parsed and 3
                // is skipped.
                for (territoryId in 0..territories.length()) {
                    if (territories.isNull(territoryId)) continue
                    val territory = territories.getJSONObject(territoryId)
                    val newTerritory = PTerritoryParameters(territory)
                    territoryArray.add(newTerritory)
                }
            }
            success(serverParameters, territoryArray)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun quickSignUp(username: String,
                    success: (message: String) -> Unit,
                    failure: (error: String, statusCode: Int) -> Unit)
    {
        val map = HashMap<String, Any>()
        map["first_name"] = username

        // Only a first name is sent. success receives the reply's validation_code as text, and
        // signup sends its check argument under that same key.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, QUICK_SIGNUP, postParams = map, success = {
            success(it["validation_code"].toString())
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun signup(firstName: String,
               lastName: String,
               email: String,
               phoneNumber: String,
               optInMarket: Boolean,
               password: String,
               confirmedPassword: String,
               passportId: String? = null,
               captcha: PCaptcha?,
               check: String,
               success: (token: String) -> Unit,
               failure: (error: String, statusCode: Int, errorJson: JSONObject?) -> Unit)
    {
        // Optional extras are added only when present. The captcha becomes a nested object with id
        // and answer, and passportId is wrapped by Toolbox.generateChildJson under custom_fields.
        // All other fields, including validation_code taken from check, are always sent.
        val map = HashMap<String, Any>()
        map["first_name"] = firstName
        map["last_name"] = lastName
        map["email"] = email
        map["phone_number"] = phoneNumber
        map["opt_in_market"] = optInMarket
        map["password"] = password
        map["password_confirmation"] = confirmedPassword
        if (captcha != null) {
            map["captcha"] = JSONObject().apply {
                put("id", captcha.captchaId)
                put("answer", captcha.answer)
            }
        }
        map["validation_code"] = check
        if (passportId != null) {
            map["custom_fields"] = Toolbox.generateChildJson("passport_id", passportId)
        }

        // As in logIn, the token is read with get plus toString, and failure is passed through
        // with its error body.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, SIGNUP, postParams = map, success = {
            val token = it["token"].toString()
            success(token)
        }, failure = failure)
    }

    fun validatePhoneNumber(phoneNumberToValidate: String,
                            validationCode: String,
                            success: (token: String, message: String) -> Unit,
                            failure: (error: String, statusCode: Int) -> Unit)
    {
        // The reply must hold both token and message. Each goes through toString, so a JSON null
        // becomes "null", and a missing key throws inside the success lambda before success is
        // called.
        val map = HashMap<String, Any>()
        map["validation_code"] = validationCode
        map["phone_number"] = phoneNumberToValidate

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, VALIDATE_PHONE_NUMBER, postParams = map, success = {
            val token = it["token"].toString()
            val message = it["message"].toString()
            success(token, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getPhoneNumberValidationCode(phoneNumber: String,
                                     success: (message: String) -> Unit,
                                     failure: (error: String, statusCode: Int) -> Unit)
    {
        val map = HashMap<String, Any>()
        map["phone_number"] = phoneNumber

        // success receives only the reply's message. Nothing else from the reply is read here.
        callRalbetiaAPI(
            PRestBuilder.HTTPVerb.POST,
            GET_PHONE_NUMBER_VALIDATION_CODE,
            postParams = map,
            success = {
                success(it["message"].toString())
            },
            failure = { error, statusCode, _ -> failure(error, statusCode) }
        )
    }

    // -------------------------------------   Customer  -------------------------------------
    fun getCustomerProfile(success: (popup: PPopup, customer: PCustomer, favorites: PFavorites, territoryParameters: ArrayList<PTerritoryParameters>) -> Unit,
                           failure: (error: String, statusCode: Int) -> Unit)
    {
        // One GET fills four results. The whole reply becomes the PPopup, and "customer" becomes
        // the PCustomer, to which sponsor_code and available_discount_profiles are attached when
        // present. "customer" and "territories" are required, since getJSONObject and getJSONArray
        // throw without them. favorites may be missing or null, in which case PFavorites receives
        // null.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_CUSTOMER_PROFILE, success = {
            val popup = PPopup(it)
            val customer = PCustomer(it.getJSONObject("customer"))
            if (!it.isNull("sponsor_code")) customer.referralCode = PReferralCode(it.getJSONObject("sponsor_code"))
            it.optJSONArray("available_discount_profiles")?.let { a -> customer.reductions = (0 until a.length()).map { i -> PReduction(a.getJSONObject(i)) } }
            val favorites = PFavorites(
                if (it.isNull("favorites")) null else it.getJSONObject("favorites"))
            val territories: ArrayList<PTerritoryParameters> = arrayListOf()
            val territoriesJSON: JSONArray = it.getJSONArray("territories")
            for (territoryId in 0..territoriesJSON.length()) {
                // Same inclusive range as in getParameters. The final index equals length(),
                // isNull reports it as null, and the continue skips it, so only real territories
                // are parsed.
                if (territoriesJSON.isNull(territoryId)) continue
                val territoryJSON: JSONObject = territoriesJSON.getJSONObject(territoryId)
                val territory = PTerritoryParameters(territoryJSON)
                territories.add(territory)
            }
            success(popup, customer, favorites, territories)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun updateCustomerProfile(email: String? = null,
                              firstName: String? = null,
                              lastName: String? = null,
                              optInMarket: Boolean? = null,
                              success: (customer: PCustomer) -> Unit,
                              failure: (error: String, statusCode: Int, errorJson: JSONObject?) -> Unit)
    {
        // Only non-null arguments become fields, so with every argument null an empty map is
        // posted. The reply's customer object is parsed into a new PCustomer, and the caller's
        // existing instance is not touched here. failure keeps the error body.
        val map = HashMap<String, Any>()
        email?.let { map["email"] = it }
        firstName?.let { map["first_name"] = it }
        lastName?.let { map["last_name"] = it }
        optInMarket?.let { map["opt_in_market"] = it }

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, UPDATE_USER_PROFILE, postParams = map, success = {
            val customer = PCustomer(it.getJSONObject("customer"))
            success(customer)
        }, failure = failure)
    }

    fun deleteCustomerAccount(success: (message: String) -> Unit,
                              failure: (error: String, statusCode: Int) -> Unit)
    {
        // A POST with no body. getString needs a message field in the reply, or the success lambda
        // throws.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, DELETE_CUSTOMER_ACCOUNT, success = {
            val message = it.getString("message")
            success(message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getCreditBalance(success: (balance: Double) -> Unit,
                         failure: (error: String, statusCode: Int) -> Unit)
    {
        // credit_balance must be present and numeric for getDouble. The value is passed on as a
        // Double without rounding.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_CREDIT_BALANCE, success = {
            val balance = it.getDouble("credit_balance")
            success(balance)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun purchaseCredits(creditAmount: Float,
                        priceToPay: Float,
                        payment: PaymentParams,
                        success: (wallet: PWallet, message: String) -> Unit,
                        failure: (error: String, statusCode: Int) -> Unit)
    {
        // Amount and price are Floats sent as given, and the payment block is the JSON that toJson
        // builds from payment.params. The reply must contain both a wallet object and a message.
        val map = HashMap<String, Any>()
        map["credit_amount"] = creditAmount
        map["credit_purchasing_price"] = priceToPay
        map["payment"] = payment.params.toJson()

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, PURCHASE_CREDIT, postParams = map, success = {
            val wallet = PWallet(it.getJSONObject("wallet"))
            val message = it.getString("message")
            success(wallet, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getCreditPurchaseConditions(success: (conditions: List<IntArray>, currency: String) -> Unit,
                                    failure: (error: String, statusCode: Int) -> Unit)
    {
        // Each rule becomes an IntArray of min credit, max credit and price. A null or absent
        // max_credit_amount widens to Int.MAX_VALUE, so the top tier is open-ended. A rule with
        // min 50, no max and price 45 becomes [50, 2147483647, 45].
        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_PURCHASE_CREDIT_CONDITIONS, success = {
            val currency = it.getString("currency")
            val rules = it.getJSONArray("rules")
            val conditions = mutableListOf<IntArray>()
            for (index in 0..rules.length()) {
                // The loop above also runs to length() inclusive. isNull reports that index as
                // null, so only the rules actually present are converted.
                if (rules.isNull(index)) continue
                val condition = rules.getJSONObject(index)
                val minCreditAmount = condition.getInt("min_credit_amount")
                val maxCreditAmount =
                    if (condition.isNull("max_credit_amount")) Int.MAX_VALUE else condition.getInt(
                        "max_credit_amount"
                    )
                val purchasingPrice = condition.getInt("credit_purchasing_price")
                conditions += intArrayOf(minCreditAmount, maxCreditAmount, purchasingPrice)
            }
            success(conditions, currency)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun checkPromoCode(promoCode: String,
                       reservationId: Int,
                       propositionId: Int,
                       success: (valueLeft: Float, message: String) -> Unit,
                       failure: (error: String, statusCode: Int) -> Unit)
    {
        // The code is checked against one reservation history and one proposition. value_left is
        // read as a double and narrowed to Float, so it keeps only float precision.
        val map = HashMap<String, Any>()
        map["promo_code"] = promoCode
        map["reservation_history_id"] = reservationId
        map["customer_proposition_id"] = propositionId

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, CHECK_PROMO_CODE, postParams = map, success = {
            val valueLeft = it.getDouble("value_left").toFloat()
            val message = it.getString("message")
            success(valueLeft, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun setFavorite(home: PPosition?,
                    office: PPosition?,
                    success: (favorites: PFavorites, message: String) -> Unit,
                    failure: (error: String, statusCode: Int) -> Unit)
    {
        // Each position is sent as its json form only when non-null, so a null home leaves that
        // key out, and with both null an empty map is posted. The whole reply, message included,
        // is given to PFavorites.
        val map = HashMap<String, Any>()
        home?.let { map["home"] = home.json }
        office?.let { map["office"] = office.json }

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, SET_FAVORITE, postParams = map, success = {
            val favorites = PFavorites(it)
            val message = it.getString("message")
            success(favorites, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getFavorite(success: (favorites: PFavorites) -> Unit,
                    failure: (error: String, statusCode: Int) -> Unit)
    {
        // The whole reply is handed to PFavorites. Any failure body is dropped.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_FAVORITE, success = {
            val favorites = PFavorites(it)
            success(favorites)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun searchRequest(requestId: String,
                      propositionId: String,
                      success: (searchRequest: PRequestInfo, propositions: List<PRideProposition>) -> Unit,
                      failure: (error: String, statusCode: Int) -> Unit)
    {
        // Both ids are sent as the strings given. The whole reply becomes PRequestInfo, and
        // propositions, when present, are read as PRidePropositionBasic, skipping null entries.
        // Without that key the list is empty.
        val map = HashMap<String, Any>()
        map["search_request_id"] = requestId
        map["customer_proposition_id"] = propositionId

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, GET_SEARCH_REQUEST, postParams = map, success = {
            val request = PRequestInfo(it)
            val propositions = mutableListOf<PRideProposition>()
            if (it.has("propositions")) {
                val propositionsJSON: JSONArray = it.getJSONArray("propositions")
                for (index in 0 until propositionsJSON.length()) {
                    if (propositionsJSON.isNull(index)) continue
                    val proposition: PRideProposition = PRidePropositionBasic(propositionsJSON.getJSONObject(index))
                    propositions.add(proposition)
                }
            }
            success(request, propositions)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getZones(success: (polygons: ArrayList<PZone>) -> Unit,
                 failure: (error: String, statusCode: Int) -> Unit)
    {
        // zones is required. Each non-null entry becomes a PZone, kept in reply order.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_ZONES_POLYGON, success = {
            val polygons: ArrayList<PZone> = arrayListOf()
            val polygonsJSON: JSONArray = it.getJSONArray("zones")
            for (index in 0 until polygonsJSON.length()) {
                if (polygonsJSON.isNull(index)) continue
                val polygon: PZone = PZone(polygonsJSON.getJSONObject(index))
                polygons.add(polygon)
            }
            success(polygons)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun searchNodes(input: String? = null,
                    originAddress: String? = null,
                    destinationAddress: String? = null,
                    limit: Int? = null,
                    success: (nodes: ArrayList<PNode>) -> Unit,
                    failure: (error: String, statusCode: Int) -> Unit)
    {
        // Every filter is optional and left out when null. This map goes as getParams, so a call
        // with no arguments sends no filters. nodes is required in the reply.
        val map = HashMap<String, Any>()
        input?.let { map["search"] = it }
        originAddress?.let { map["origin_address"] = it }
        destinationAddress?.let { map["destination_address"] = it }
        limit?.let { map["limit"] = it }

        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, SEARCH_NODES, getParams = map, success = {
            val nodes: ArrayList<PNode> = arrayListOf()
            val nodesJSON: JSONArray = it.getJSONArray("nodes")
            for (index in 0 until nodesJSON.length()) {
                if (nodesJSON.isNull(index)) continue
                val node: PNode = PNode(nodesJSON.getJSONObject(index))
                nodes.add(node)
            }
            success(nodes)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getRides(requestType: RequestType?,
                 requestedSeat: Int,
                 dateTime: Date,
                 timeRestrictionType: TimeRestrictionType,
                 departurePosition: PPosition? = null,
                 departureNodeId: Int? = null,
                 destinationPosition: PPosition? = null,
                 destinationNodeId: Int? = null,
                 success: (searchRequest: PBooking, propositions: List<PRideProposition>, message: String) -> Unit,
                 failure: (error: String, statusCode: Int) -> Unit)
    {
        // request_type goes through toString, so a null requestType is sent as the text "null",
        // which is what getRidesForMultidate passes. requested_seats is sent as a string.
        // Positions go as their json objects and node ids as numbers, each only when given.
        val map = HashMap<String, Any>()
        map["request_type"] = requestType.toString()
        map["requested_seats"] = requestedSeat.toString()
        map["datetime"] = DateFormatter.formatForJSON(dateTime)
        map["time_restriction_type"] = timeRestrictionType.toString()
        departurePosition?.let { map["departure_position"] = it.json }
        departureNodeId?.let { map["departure_node_id"] = it }
        destinationPosition?.let { map["destination_position"] = it.json }
        destinationNodeId?.let { map["destination_node_id"] = it }

        // PBooking.fromResponse reads the whole reply, and propositions are optional. message is
        // required, so a reply without it throws inside the success lambda after the list is
        // built, and success is not called.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_RIDES, postParams = map, success = {
            val request = PBooking.fromResponse(it)
            val propositions = mutableListOf<PRideProposition>()
            if (it.has("propositions")) {
                val propositionsJSON: JSONArray = it.getJSONArray("propositions")
                for (index in 0 until propositionsJSON.length()) {
                    if (propositionsJSON.isNull(index)) continue
                    val proposition: PRideProposition = PRidePropositionBasic(propositionsJSON.getJSONObject(index))
                    propositions.add(proposition)
                }
            }
            val message = it.getString("message")
            success(request, propositions, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getRidesForMultidate(
        dates: List<Date>,
        requestedSeat: Int,
        timeRestrictionType: TimeRestrictionType,
        departurePosition: PPosition? = null,
        departureNodeId: Int? = null,
        destinationPosition: PPosition? = null,
        destinationNodeId: Int? = null,
        ready: (searchRequests: HashMap<Date, Any?>) -> Unit)
    {
        // Each getRides starts without waiting for the previous one, and every callback writes its
        // own date into this map. ready fires from whichever callback brings the size to
        // dates.size. Values are either the PBooking from a success or a function from a failure.
        // An empty list never calls ready. Repeated dates share one key, so the size stays below
        // dates.size and ready is not called either.
        val result = hashMapOf<Date, Any?>()
        for (datetime in dates) {
            getRides(
                null,
                requestedSeat,
                datetime,
                timeRestrictionType,
                departurePosition,
                departureNodeId,
                destinationPosition,
                destinationNodeId,
                success = { searchRequest, _, _ ->
                    result[datetime] = searchRequest
                    if (result.size == dates.size)
                        ready(result)
                },
                failure = { error, statusCode ->
                    result[datetime] = fun(error: String, statusCode: Int) {
                        // The exception is thrown only when the caller invokes the stored
                        // function, not when the failure arrives. The map entry itself holds the
                        // function.
                        throw NoNetworkException(error, statusCode)
                    }
                    if (result.size == dates.size)
                        ready(result)
                })
        }
    }

    fun getFixedLines(dateTime: Date,
                      departurePosition: PPosition? = null,
                      destinationPosition: PPosition? = null,
                      success: (fixedLines: List<PFixedLineProposition>) -> Unit,
                      failure: (error: String, statusCode: Int) -> Unit)
    {
        // Unlike the other searches, positions are flattened into separate latitude and longitude
        // keys rather than nested objects. Each pair is sent only when its position is given, and
        // the departure time is always sent.
        val map = HashMap<String, Any>().apply {
            put("departure_datetime", DateFormatter.formatForJSON(dateTime))
            departurePosition?.let {
                put("departure_latitude", it.latitude)
                put("departure_longitude", it.longitude)
            }
            destinationPosition?.let {
                put("destination_latitude", it.latitude)
                put("destination_longitude", it.longitude)
            }
        }

        // The map is the fourth positional argument, which callRalbetiaAPIV2 takes as getParams.
        // Each non-null entry of the reply's data array becomes a line through
        // PFixedLineProposition.generateFixedLine.
        callRalbetiaAPIV2(PRestBuilder.HTTPVerb.GET, GET_FIXED_LINES, map, success = {
            val fixedLines: MutableList<PFixedLineProposition> = arrayListOf()
            val linesJSON: JSONArray = it.getJSONArray("data")
            for (index in 0 until linesJSON.length()) {
                if (linesJSON.isNull(index)) continue
                val line = PFixedLineProposition.generateFixedLine(linesJSON.getJSONObject(index))
                fixedLines.add(line)
            }
            success(fixedLines)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    /**
     * Sends one multinode search. When includeFixedLines is true and dateTime is after now, it
     * chains getFixedLines before answering. If fixed lines are found, success gets no request
     * info, one combined fixed-line proposition and an empty dynamic list. Otherwise, or when that
     * lookup fails, it gets search_request and the dynamic propositions, as when no lookup is
     * made. Only the first request can reach failure.
     */
    fun getRidesMultinode(requestType: RequestType,
                          requestedSeat: Int,
                          requestAccessSeats: Int? = null,
                          dateTime: Date,
                          timeRestrictionType: TimeRestrictionType,
                          departurePosition: PPosition? = null,
                          departureNodeId: Int? = null,
                          destinationPosition: PPosition? = null,
                          destinationNodeId: Int? = null,
                          includeFixedLines: Boolean = false,
                          success: (searchRequest: PRequestInfo?, fixedLineProposition: PRideProposition?, dynamicLinesPropositions: List<PRideProposition>, message: String) -> Unit,
                          failure: (error: String, statusCode: Int) -> Unit)
    {
        val map = HashMap<String, Any>()
        // The request type is lower-cased with the root locale before it is sent.
        map["request_type"] = requestType.toString().toLowerCase(Locale.ROOT)
        map["requested_seats"] = requestedSeat.toString()
        map["datetime"] = DateFormatter.formatForJSON(dateTime)
        map["time_restriction_type"] = timeRestrictionType.toString()
        // Each position is rebuilt from address, google_place_id, latitude and longitude through
        // putIfExist rather than sent as its json. Node ids use the *_position_node_id keys, which
        // differ from getRides' keys.
        departurePosition?.let {
            val json = JSONObject()
            json.putIfExist("address", departurePosition.address)
            json.putIfExist("google_place_id", departurePosition.googlePlaceId)
            json.putIfExist("latitude", departurePosition.latitude)
            json.putIfExist("longitude", departurePosition.longitude)
            map["departure_position"] = json
        }
        departureNodeId?.let { map["departure_position_node_id"] = it }
        destinationPosition?.let {
            val json = JSONObject()
            json.putIfExist("address", destinationPosition.address)
            json.putIfExist("google_place_id", destinationPosition.googlePlaceId)
            json.putIfExist("latitude", destinationPosition.latitude)
            json.putIfExist("longitude", destinationPosition.longitude)
            map["destination_position"] = json
        }
        destinationNodeId?.let { map["destination_position_node_id"] = it }
        // Accessible seats, when given, are nested under extras_access as the object
        // Toolbox.generateJSONfromKey builds for requested_access_seats. Without this argument the
        // key is absent.
        requestAccessSeats?.let {
            val json = Toolbox.generateJSONfromKey( "requested_access_seats", it)
            map["extras_access"] = json
        }

        // message is read before any branch, so a reply without it throws before either the
        // fixed-line lookup or the dynamic parsing starts. requestInfo, fixedLineProposition and
        // dynamicLinesPropositions are shared by the nested callbacks, which fill them before
        // calling success.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, GET_RIDES_MULTINODE, postParams = map, success = {
            var requestInfo: PRequestInfo? = null
            var fixedLineProposition: PRideProposition? = null
            val dynamicLinesPropositions: MutableList<PRideProposition> = arrayListOf()
            val message = it.getString("message")
            if (includeFixedLines && dateTime.after(Date()))
                getFixedLines(
                    dateTime,
                    departurePosition,
                    destinationPosition,
                    success = { fixedLines ->
                        if (fixedLines.isNullOrEmpty()) {
                            // Success fires once after the loop, so an empty array, or one with a
                            // null entry, still reports the propositions that were read.
                            val searchRequest = it.getJSONObject("search_request")
                            requestInfo = PRequestInfo(searchRequest)
                            fixedLineProposition = null
                            val propositions = it.getJSONArray("propositions")
                            for (index in 0 until propositions.length()) {
                                if (propositions.isNull(index)) continue
                                val proposition: PRideProposition = PRidePropositionBasic.fromResponse(propositions.getJSONObject(index))
                                dynamicLinesPropositions.add(proposition)
                            }
                            success(requestInfo, fixedLineProposition, dynamicLinesPropositions, message)
                        } else {
                            requestInfo = null
                            // Both positions are asserted non-null, so this branch throws a
                            // NullPointerException when fixed lines come back for a search made
                            // only with node ids.
                            fixedLineProposition = PFixedLineProposition.generateFixedLine(
                                fixedLines,
                                departurePosition!!,
                                destinationPosition!!
                            )
                            // The list is still empty at this point. Clearing it and nulling
                            // requestInfo keeps this answer to the fixed-line proposition alone.
                            dynamicLinesPropositions.clear()
                            success(null, fixedLineProposition, dynamicLinesPropositions, message)
                        }
                    },
                    failure = {error, status ->
                        val searchRequest = it.getJSONObject("search_request")
                        requestInfo = PRequestInfo(searchRequest)
                        fixedLineProposition = null
                        val propositions = it.getJSONArray("propositions")
                        for (index in 0 until propositions.length()) {
                            // This parsing is repeated in all three branches. A change to the
                            // propositions format has to be made in each copy to keep the answers
                            // consistent.
                            if (propositions.isNull(index)) continue
                            val proposition: PRideProposition = PRidePropositionBasic.fromResponse(propositions.getJSONObject(index))
                            dynamicLinesPropositions.add(proposition)
                        }
                        success(requestInfo, fixedLineProposition, dynamicLinesPropositions, message)
                    })
            else {
                // Taken when fixed lines are not requested or dateTime is not after the current
                // time. The search is answered from the first reply alone.
                val searchRequest = it.getJSONObject("search_request")
                requestInfo = PRequestInfo(searchRequest)
                fixedLineProposition = null
                val propositions = it.getJSONArray("propositions")
                for (index in 0 until propositions.length()) {
                    if (propositions.isNull(index)) continue
                    val proposition: PRideProposition = PRidePropositionBasic.fromResponse(propositions.getJSONObject(index))
                    dynamicLinesPropositions.add(proposition)
                }
                success(requestInfo, fixedLineProposition, dynamicLinesPropositions, message)
            }
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    /**
     * This is the multi-date version of getRidesMultinode. One request map is reused, and only
     * "datetime" changes for each date. Completion follows the same rules as getRidesForMultidate:
     * the dates must be distinct and non-empty. Each successful value is a map holding
     * "search_request" and "propositions". Each failed value is a PRestError.
     */
    fun getRidesMultinodeForMultidate(
        requestType: RequestType,
        requestedSeat: Int,
        requestAccessSeats: Int? = null,
        dates: List<Date>,
        timeRestrictionType: TimeRestrictionType,
        departurePosition: PPosition? = null,
        departureNodeId: Int? = null,
        destinationPosition: PPosition? = null,
        destinationNodeId: Int? = null,
        ready: (searchRequests: HashMap<Date, Any?>) -> Unit
    ) {
        val map = HashMap<String, Any>()
        map["request_type"] = requestType.toString().toLowerCase(Locale.ROOT)
        map["requested_seats"] = requestedSeat.toString()
        map["time_restriction_type"] = timeRestrictionType.toString()
        departurePosition?.let {
            val json = JSONObject()
            json.putIfExist("address", departurePosition.address)
            json.putIfExist("google_place_id", departurePosition.googlePlaceId)
            json.putIfExist("latitude", departurePosition.latitude)
            json.putIfExist("longitude", departurePosition.longitude)
            map["departure_position"] = json
        }
        departureNodeId?.let { map["departure_position_node_id"] = it }
        destinationPosition?.let {
            val json = JSONObject()
            json.putIfExist("address", destinationPosition.address)
            json.putIfExist("google_place_id", destinationPosition.googlePlaceId)
            json.putIfExist("latitude", destinationPosition.latitude)
            json.putIfExist("longitude", destinationPosition.longitude)
            map["destination_position"] = json
        }
        destinationNodeId?.let { map["destination_position_node_id"] = it }
        requestAccessSeats?.let {
            val json = Toolbox.generateJSONfromKey( "requested_access_seats", it)
            map["extras_access"] = json
        }

        val result = hashMapOf<Date, Any?>()

        for (datetime in dates) {
            // Each call's success and failure capture their own datetime, so results land under
            // the right date even when replies arrive out of order.
            map["datetime"] = DateFormatter.formatForJSON(datetime)
            callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, GET_RIDES_MULTINODE, postParams = map, success = { searchRequestJSON ->
                val searchRequest = searchRequestJSON.getJSONObject("search_request")
                val request = PRequestInfo(searchRequest)
                val propositions = mutableListOf<PRideProposition>()


                if (searchRequestJSON.has("proposition")) {
                    // A single "proposition" object takes priority. It becomes one fixed-line
                    // proposition, and a "propositions" array in the same reply is then not read.
                    // With neither key, the stored list is empty.
                    val propositionJSON: JSONObject = searchRequestJSON.getJSONObject("proposition")
                    val proposition: PRideProposition = PFixedLineProposition.generateFixedLine(propositionJSON)
                    propositions.add(proposition)
                }
                else if (searchRequestJSON.has("propositions")) {
                    val propositionsJSON: JSONArray = searchRequestJSON.getJSONArray("propositions")
                    for (index in 0 until propositionsJSON.length()) {
                        if (propositionsJSON.isNull(index)) continue
                        val proposition: PRideProposition = PRidePropositionBasic(propositionsJSON.getJSONObject(index))
                        propositions.add(proposition)
                    }
                }

                val requestAndProposition = hashMapOf(
                    "search_request" to request,
                    "propositions" to propositions)
                result[datetime] = requestAndProposition
                if (result.size == dates.size)
                    ready(result)
            }, failure = { error, statusCode, _ ->
                result[datetime] = PRestError().apply { message = error; code = statusCode }
                if (result.size == dates.size)
                    ready(result)
            })
        }
    }

    fun validateBooking(requestId: Int,
                        propositionId: Int,
                        paymentParams: PaymentParams,
                        promoCode: String? = null,
                        reductionsInfo: JSONArray?,
                        success: (message: PBooking, userId: String) -> Unit,
                        failure: (error: String, statusCode: Int) -> Unit)
    {
        // The payment block is always sent. promo_code is added only when neither null nor empty,
        // and discount_info only when reductionsInfo is non-null. success receives a PBooking
        // built from the whole reply plus the required user_id.
        val map = HashMap<String, Any>()
        map["payment"] = paymentParams.params.toJson()
        map["reservation_history_id"] = requestId
        map["selected_ride_proposal_id"] = propositionId
        if (!promoCode.isNullOrEmpty()) {
            map["promo_code"] = promoCode
        }
        reductionsInfo?.let {
            map["discount_info"] = it
        }
        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, VALIDATE_BOOKING, postParams = map, success = {
            val message = PBooking.fromResponse(it)
            val userId = it.getString("user_id")
            success(message, userId)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    /**
     * Validates each booking free of charge.
     */
    fun validateBookingFreeForMultidate(bookingMap: HashMap<Int, PRideProposition>,
                                        promoCode: String? = null,
                                        ready: (searchRequests: HashMap<Date, Boolean>, userId: String) -> Unit) {
        // Results are keyed by each proposition's pickup datetime, so two bookings picking up at
        // the same moment share one key, the size stays below bookingMap.size and ready is not
        // called. An empty map never calls ready. ready's userId comes from whichever validation
        // finishes last, or is the literal "null" when that last one failed.
        val result = hashMapOf<Date, Boolean>()
        for ((requestId, proposition) in bookingMap) {
            validateBooking(requestId,
                proposition.id,
                SimplePaymentParams.free,
                null,
                null,
                success = { _: PBooking, userId: String ->
                    result[proposition.pickupStop.datetime] = true
                    if (result.size == bookingMap.size)
                        ready(result, userId)
                },
                failure = { _: String, _: Int ->
                    result[proposition.pickupStop.datetime] = false
                    if (result.size == bookingMap.size)
                        ready(result, "null")
                })
        }
    }

    fun getCurrentBookingInfo(
        id: Int,
        success: (advancedBookingInfo: PCurrentBookingInfo) -> Unit,
        failure: (error: String, statusCode: Int) -> Unit
    )
    {
        // reservation_id is sent as a string here, while getBookingLastUpdate sends the same key
        // as a number. Both turn the whole reply into PCurrentBookingInfo.
        val map = HashMap<String, Any>()
        map["reservation_id"] = id.toString()

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, GET_CURRENT_RESERVATION_INFOS, postParams = map,
            success = { booking ->
                success(PCurrentBookingInfo(booking))
            }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getBookingLastUpdate(
        bookingId: Int,
        success: (advancedBookingInfo: PCurrentBookingInfo) -> Unit,
        failure: (error: String, statusCode: Int) -> Unit
    )
    {
        val map = HashMap<String, Any>()
        map["reservation_id"] = bookingId

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, GET_BOOKING_LAST_UPDATE, postParams = map,
            success = { booking ->
                success(PCurrentBookingInfo(booking))
            }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getRidesHistory(limit: Int = 3,
                        offset: Int = 2,
                        success: (successJSON: ArrayList<PRideHistory>) -> Unit,
                        failure: (error: String, statusCode: Int) -> Unit)
    {
        // Defaults ask for 3 reservations from offset 2. The caller's limit is used instead of
        // LIMIT_PAGINATION, and each item becomes a PRideHistory rather than a PBooking.
        val map = HashMap<String, Any>()
        map["limit"] = limit
        map["offset"] = offset

        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_CUSTOMER_LAST_BOOKINGS,
            postParams = map, success = { it ->
            val bookings: ArrayList<PRideHistory> = arrayListOf()
            val bookingsJSON: JSONArray = it.getJSONArray("reservations")
            for (index in 0 until bookingsJSON.length()) {
                if (bookingsJSON.isNull(index)) continue
                val booking = PRideHistory(bookingsJSON.getJSONObject(index))
                bookings.add(booking)
            }
            success(bookings)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getNextBookings(offset: Int = 1,
                        success: (bookings: List<PBooking>) -> Unit,
                        failure: (error: String, statusCode: Int) -> Unit)
    {
        // Pages of LIMIT_PAGINATION, that is 10, reservations from offset, which defaults to 1.
        // Null entries in reservations are skipped, so a page can hold fewer than 10 bookings.
        val map = HashMap<String, Any>()
        map["limit"] = LIMIT_PAGINATION
        map["offset"] = offset

        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_CUSTOMER_NEXT_BOOKINGS,
            postParams = map, success = {
            val bookings: MutableList<PBooking> = arrayListOf()
            val bookingsJSON: JSONArray = it.getJSONArray("reservations")
            for (index in 0 until bookingsJSON.length()) {
                if (bookingsJSON.isNull(index)) continue
                val booking: PBooking = PBooking.fromResponse(bookingsJSON.getJSONObject(index))
                bookings.add(booking)
            }
            success(bookings)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getPastBookings(offset: Int,
                        success: (bookings: List<PBooking>) -> Unit,
                        failure: (error: String, statusCode: Int) -> Unit)
    {
        // Same paging as getNextBookings, but offset has no default and must be given.
        val map = HashMap<String, Any>()
        map["limit"] = LIMIT_PAGINATION
        map["offset"] = offset

        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_CUSTOMER_PAST_RESERVATIONS,
            postParams = map, success = {
            val bookings: MutableList<PBooking> = mutableListOf()
            val bookingsJSON: JSONArray = it.getJSONArray("reservations")
            for (index in 0 until bookingsJSON.length()) {
                if (bookingsJSON.isNull(index)) continue
                val result = bookingsJSON.getJSONObject(index)
                val booking = PBooking.fromResponse(result)
                bookings.add(booking)
            }
            success(bookings)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getCancelledBookings(offset: Int,
                             success: (bookings: List<PBooking>) -> Unit,
                             failure: (error: String, statusCode: Int) -> Unit)
    {
        // Same paging and parsing as the next and past lists, against the cancelled-reservations
        // endpoint.
        val map = HashMap<String, Any>()
        map["limit"] = LIMIT_PAGINATION
        map["offset"] = offset

        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_CUSTOMER_CANCELLED_RESERVATIONS, postParams = map, success = {
            val bookings: MutableList<PBooking> = arrayListOf()
            val bookingsJSON: JSONArray = it.getJSONArray("reservations")
            for (index in 0 until bookingsJSON.length()) {
                if (bookingsJSON.isNull(index)) continue
                val booking: PBooking = PBooking.fromResponse(bookingsJSON.getJSONObject(index))
                bookings.add(booking)
            }
            success(bookings)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    // Rate a past reservation
    fun ratePastBooking(bookingId: Int,
                        driverRating: Int?,
                        serviceRating: Int?,
                        comment: String?,
                        success: (message: String, reservationHistoryId: Boolean) -> Unit,
                        failure: (error: String, statusCode: Int) -> Unit)
    {
        // reservation_id and both ratings are sent as strings, and a null rating or comment is
        // left out. reservation_history_id is read with getBoolean, which accepts only a boolean
        // or the strings true and false.
        val map = HashMap<String, Any>()
        map["reservation_id"] = bookingId.toString()
        driverRating?.let { map["driver_rating"] = it.toString() }
        serviceRating?.let { map["service_rating"] = it.toString() }
        comment?.let { map["comment"] = it }

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, RATE_PAST_RESERVATION, postParams = map,
            success = {
                val message: String = it.getString("message")
                val reservationHistoryId: Boolean = it.getBoolean("reservation_history_id")
                success(message, reservationHistoryId)
            }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun changeBookingSearch(bookingId: Int,
                            datetime: Date,
                            timeRestrictionType: TimeRestrictionType,
                            success: (searchRequest: PBooking, newPropositions: List<PRideProposition>) -> Unit,
                            failure: (error: String, statusCode: Int) -> Unit)
    {
        // The booking id prefixes the endpoint, as in "42/change-booking-search". The reply is
        // parsed with the PBooking constructor rather than fromResponse, and propositions are
        // optional as in searchRequest.
        val map = HashMap<String, Any>()
        map["datetime"] = DateFormatter.formatForJSON(datetime)
        map["time_restriction_type"] = timeRestrictionType.toString()

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, "$bookingId/$CHANGE_BOOKING_SEARCH",
            postParams = map, success = {
            val booking: PBooking = PBooking(it)
            val propositions: MutableList<PRideProposition> = mutableListOf()
            if (it.has("propositions")) {
                val propositionsJSON: JSONArray = it.getJSONArray("propositions")
                for (index in 0 until propositionsJSON.length()) {
                    if (propositionsJSON.isNull(index)) continue
                    val proposition: PRideProposition =
                        PRidePropositionBasic(propositionsJSON.getJSONObject(index))
                    propositions.add(proposition)
                }
            }
            success(booking, propositions)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun changePassengerSeats(bookingId: Int,
                             requestStandardSeat: Int,
                             requestBikeSeat: Int = 0,
                             requestAccessSeat: Int = 0,
                             success: (searchRequest: PBooking, message: String) -> Unit,
                             failure: (error: String, statusCode: Int) -> Unit)
    {
        // Each seat kind is sent only when greater than zero, so zero or negative counts are left
        // out. Bike and accessible seats are nested under extras_bike and extras_access. Standard
        // 2, bike 0 and access 1 give a body with requested_standard_seats and extras_access only.
        val map = HashMap<String, Any>()
        if (requestStandardSeat > 0) {
            map["requested_standard_seats"] = requestStandardSeat
        }
        if (requestBikeSeat > 0) {
            val json = Toolbox.generateJSONfromKey( "requested_bike_seats", requestBikeSeat)
            map["extras_bike"] = json
        }
        if (requestAccessSeat > 0) {
            val json = Toolbox.generateJSONfromKey( "requested_access_seats", requestAccessSeat)
            map["extras_access"] = json
        }

        // The reply must carry a booking readable by PBooking.fromResponse and a message.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, "$bookingId/$CHANGE_BOOKING_SEAT", postParams = map, success = {
            val booking: PBooking = PBooking.fromResponse(it)
            val message: String = it.getString("message")
            success(booking, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun changeBookingValidate(requestId: Int,
                              bookingId: Int,
                              propositionId: Int,
                              success: (searchRequest: PBooking) -> Unit,
                              failure: (error: String, statusCode: Int) -> Unit)
    {
        // bookingId only selects the path, as in "42/change-booking-validate". requestId and
        // propositionId go in the body as the reservation history and the chosen proposition.
        val map = HashMap<String, Any>()
        map["reservation_history_id"] = requestId
        map["customer_proposition_id"] = propositionId

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, "$bookingId/$CHANGE_BOOKING_VALIDATE", postParams = map, success = {
            val booking: PBooking = PBooking.fromResponse(it)
            success(booking)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun updateBookingComment(bookingId: Int,
                             bookingComment: String,
                             success: (result : String) -> Unit,
                             failure: (error: String, statusCode: Int) -> Unit
    )
    {
        // Sent with PATCH on the V2 resource path built from CUSTOMERS_BOOKINGS. success receives
        // the comment that was sent, not anything read from the reply.
        val map = HashMap<String, Any>()
        map["comment"] = bookingComment

        // Ralbetia.user must be a PCustomer here, or the cast throws before any request is made.
        val path = String.format(CUSTOMERS_BOOKINGS, (Ralbetia.user as PCustomer).customerId, bookingId)
        callRalbetiaAPIV2(PRestBuilder.HTTPVerb.PATCH, path, postParams = map, success = {
            success(bookingComment)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun cancelBooking(reservationId: Int,
                      success: (searchRequest: PBooking, message: String) -> Unit,
                      failure: (error: String, statusCode: Int) -> Unit)
    {
        val map = HashMap<String, Any>()
        // reservation_id is sent as a string. The reply must hold both a booking and a message.
        map["reservation_id"] = reservationId.toString()

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, CANCEL_RESERVATION, postParams = map, success = {
            val booking: PBooking = PBooking.fromResponse(it)
            val message: String = it.getString("message")
            success(booking, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getCancellationReasons(success: (result: List<String>) -> Unit,
                               failure: (error: String, statusCode: Int) -> Unit)
    {
        // Reasons are plain strings. Null entries are skipped, so the list can be shorter than the
        // array, and cancellation_reasons must be present.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_CANCELLATION_REASONS, success = {
            val reasons = mutableListOf<String>()
            val reasonsJSON = it.getJSONArray("cancellation_reasons")
            for (index in 0 until reasonsJSON.length()) {
                if (reasonsJSON.isNull(index)) continue
                val reason = reasonsJSON.getString(index)
                reasons.add(reason)
            }
            success(reasons)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun commentCancelledBooking(bookingId: Int,
                                cancellationReason: String,
                                comment: String?,
                                success: (result: String) -> Unit,
                                failure: (error: String, statusCode: Int) -> Unit)
    {
        // The reason is always sent and the free-text comment only when non-null. success gets the
        // reply's message through toString.
        val map = HashMap<String, Any>()
        map["reservation_id"] = bookingId.toString()
        map["cancellation_reason"] = cancellationReason
        comment?.let { map["comment"] = it }

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, COMMENT_CANCELLED_RESERVATIONS, postParams = map, success = {
            success(it["message"].toString())
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getMarketingEvents(success: (result: List<PMarketingEvent>) -> Unit,
                           failure: (error: String, statusCode: Int) -> Unit)
    {
        // notifications must be present in the reply. Each non-null entry becomes a
        // PMarketingEvent in reply order.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_CURRENT_INAPP_NOTIFICATIONS, success = {
            val events = mutableListOf<PMarketingEvent>()
            val eventsJSON = it.getJSONArray("notifications")
            for (index in 0 until eventsJSON.length()) {
                if (eventsJSON.isNull(index)) continue
                val event = PMarketingEvent(eventsJSON.getJSONObject(index))
                events.add(event)
            }
            success(events)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun voteForBusLines(departureAddress: String,
                        destinationAddress: String,
                        success: (message: String) -> Unit,
                        failure: (error: String, statusCode: Int) -> Unit)
    {
        // Both addresses are sent as plain text, and success gets the required message.
        val map = HashMap<String, Any>()
        map["departure_address"] = departureAddress
        map["destination_address"] = destinationAddress

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, VOTE_FOR_BUS_LINE, postParams = map, success = {
            val message = it.getString("message")
            success(message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    // Get applicable discount profiles for customer proposition
    fun getApplicableDiscountForProposition(customerPropositionId: Int,
                                            success: (discounts: List<PReduction>) -> Unit,
                                            failure: (error: String, statusCode: Int) -> Unit)
    {
        // Every top-level key of the reply is treated as one profile. Its value must be an array,
        // or getJSONArray throws, and PReduction.fromProfile turns each array into a single
        // PReduction. List order follows the iteration order of JSONObject.keys.
        val map = HashMap<String, Any>()
        map["customer_proposition_id"] = customerPropositionId
        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, GET_APPLICABLE_DISCOUT_FOR_PROPOSITIONS,
            postParams = map, success = {
                val profiles = mutableListOf<PReduction>()
                it.keys().forEach { key ->
                    val profile = PReduction.fromProfile(it.getJSONArray(key))
                    profiles.add(profile)
                }
                success(profiles)
            }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    // Get customer proposition price
    fun getCustomerPropositionPrice(proposition: PDRTProposition,
                                    reductionsInfo: JSONArray?,
                                    success: (proposition: PDRTProposition, reductions: ArrayList<PRidePropositionReduction>) -> Unit,
                                    failure: (error: String, statusCode: Int) -> Unit)
    {
        // The passed proposition is changed in place. Its price and inner_reductions are replaced
        // by final_price and the parsed discounts, and the same object goes to success together
        // with the list. discount_info is sent only when given.
        val map = HashMap<String, Any>()
        map["customer_proposition_id"] = proposition.id
        reductionsInfo?.let { map["discount_info"] = it }

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, GET_CUSTOMER_PROPOSITION_PRICE,
            postParams = map, success = {
                val price = it.getDouble("final_price")
                val reductions: ArrayList<PRidePropositionReduction> = arrayListOf()
                val reductionsJSON: JSONArray = it.getJSONArray("discounts")
                for (index in 0 until reductionsJSON.length()) {
                    if (reductionsJSON.isNull(index)) continue
                    val reduction: PRidePropositionReduction =
                        PRidePropositionReduction.fromProfile(reductionsJSON.getJSONObject(index))
                    reductions.add(reduction)
                }
                proposition.price = price
                proposition.inner_reductions = reductions
                success(proposition, reductions)
            }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    /**
     * /driver and other resources
     */

    fun getDriverProfile(success : (driver: PDriver, driverPopup: PPopup) -> Unit,
                         failure: (error: String, statusCode: Int) -> Unit
    )
    {
        // The whole reply also becomes a PPopup, as in getCustomerProfile. The driver object is
        // required.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_DRIVER_PROFILE, success = { driverProfile ->
            val driver = PDriver(driverProfile.getJSONObject("driver"))
            val driverPopup = PPopup(driverProfile)
            success(driver, driverPopup)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun updateDriverProfile(email: String?= null,
                            firstName: String? = null,
                            lastName: String? = null,
                            success: (driver: PDriver, driverPopup: PPopup) -> Unit,
                            failure: (error: String, statusCode: Int) -> Unit)
    {
        // Posts to the same endpoint as updateCustomerProfile but reads a driver object from the
        // reply. Null arguments are left out, so with all three null an empty map is sent.
        val map = HashMap<String, Any>()
        email?.let { map["email"] = it }
        firstName?.let { map["first_name"] = it }
        lastName?.let { map["last_name"] = it }


        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, UPDATE_USER_PROFILE, postParams = map, success = { driverProfile ->
            val driver = PDriver(driverProfile.getJSONObject("driver"))
            val driverPopup = PPopup(driverProfile)
            success(driver, driverPopup)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun startDriverService(success: (message: String) -> Unit,
                           failure: (error: String, statusCode: Int) -> Unit)
    {
        // A POST with no body. Only the reply's message is passed on.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, START_DRIVER_SERVICE, success = { response ->
            val message = response.getString("message")
            success(message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getCurrentDriverService(success: (driverService: PDriverService, message: String) -> Unit,
                                failure: (error: String, statusCode: Int) -> Unit)
    {
        // driver_service and message are both required, and the service is parsed into a
        // PDriverService.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_CURRENT_DRIVER_SERVICE, success = { response ->
            val message = response.getString("message")
            val currentServiceJSON = response.getJSONObject("driver_service")
            val currentService = PDriverService(currentServiceJSON)
            success(currentService, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getNextDriverServices(offset: Int? = null,
                              success: (driverServices: List<PDriverService>, totalServices: Int, message: String) -> Unit,
                              failure: (error: String, statusCode: Int) -> Unit)
    {
        // limit is always LIMIT_PAGINATION, and offset is omitted when null. Unlike the customer
        // booking lists, these go as getParams. success also gets driver_service_total_number as
        // reported in the reply.
        val map = HashMap<String, Any>()
        map["limit"] = LIMIT_PAGINATION
        offset?.let { map["offset"] = it }

        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_DRIVER_NEXT_SERVICES, getParams = map, success = { response ->
            val message = response.getString("message")
            val totalServices = response.getInt("driver_service_total_number")

            val driverServices = mutableListOf<PDriverService>()
            val driverServicesJSON = response.getJSONArray("driver_services")
            for (index in 0 until driverServicesJSON.length()) {
                if (driverServicesJSON.isNull(index)) continue
                val driverService = PDriverService(driverServicesJSON.getJSONObject(index))
                driverServices.add(driverService)
            }
            success(driverServices, totalServices, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getPastDriverServices(offset: Int? = null,
                              success: (driverServices: List<PDriverService>, totalServices: Int, message: String) -> Unit,
                              failure: (error: String, statusCode: Int) -> Unit)
    {
        // Same paging and parsing as getNextDriverServices, against the past-services endpoint.
        val map = HashMap<String, Any>()
        map["limit"] = LIMIT_PAGINATION
        offset?.let { map["offset"] = it }

        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_DRIVER_PAST_SERVICES, getParams = map, success = { response ->
            val message = response.getString("message")
            val totalServices = response.getInt("driver_service_total_number")

            val driverServices = mutableListOf<PDriverService>()
            val driverServicesJSON = response.getJSONArray("driver_services")
            for (index in 0 until driverServicesJSON.length()) {
                if (driverServicesJSON.isNull(index)) continue
                val driverService = PDriverService(driverServicesJSON.getJSONObject(index))
                driverServices.add(driverService)
            }
            success(driverServices, totalServices, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getCancelledDriverServices(offset: Int? = null,
                                   success: (driverServices: List<PDriverService>, totalServices: Int, message: String) -> Unit,
                                   failure: (error: String, statusCode: Int) -> Unit)
    {
        // Same paging and parsing as getNextDriverServices, against the cancelled-services
        // endpoint.
        val map = HashMap<String, Any>()
        map["limit"] = LIMIT_PAGINATION
        offset?.let { map["offset"] = it }

        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, GET_DRIVER_CANCELLED_SERVICES, getParams = map, success = { response ->
            val message = response.getString("message")
            val totalServices = response.getInt("driver_service_total_number")

            val driverServices = mutableListOf<PDriverService>()
            val driverServicesJSON = response.getJSONArray("driver_services")
            for (index in 0 until driverServicesJSON.length()) {
                if (driverServicesJSON.isNull(index)) continue
                val driverService = PDriverService(driverServicesJSON.getJSONObject(index))
                driverServices.add(driverService)
            }
            success(driverServices, totalServices, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getDriverServiceDetails(serviceId: Int,
                                success: (places: List<PPlace>, message: String) -> Unit,
                                failure: (error: String, statusCode: Int) -> Unit)
    {
        // places must be present. After parsing, the list is sorted by order and renumbered, so
        // orders 4, 9 and 7 are arranged as 4, 7, 9 and become 1, 2, 3. sortBy is stable, so
        // places sharing an order keep their reply order.
        val map = HashMap<String, Any>()
        map["driver_service_id"] = serviceId

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, GET_DRIVER_SERVICE_DETAILS, postParams = map, success = { response ->
            val message = response.getString("message")
            val places = mutableListOf<PPlace>()
            val placesJSON = response.getJSONArray("places")
            for (index in 0 until placesJSON.length()) {
                if (placesJSON.isNull(index)) continue
                val place = PPlace(placesJSON.getJSONObject(index))
                places.add(place)
            }
            // Renumber places consecutively from 1 after sorting
            places.sortBy { place -> place.order }
            places.forEachIndexed { index, place ->
                place.order = index + 1
            }
            success(places, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun syncDriverPlaces(success: (places: List<PPlace>, bookings: List<PDriverBooking>, message: String) -> Unit,
                         failure: (error: String, statusCode: Int) -> Unit) {
        // A POST with no body. It returns the places, sorted by order but not renumbered, with the
        // bookings. places, bookings and message are all required.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, SYNC_DRIVER_PLACES, success = { response ->
            val message = response.getString("message")

            val places = mutableListOf<PPlace>()
            val placesJSON = response.getJSONArray("places")
            for (index in 0 until placesJSON.length()) {
                if (placesJSON.isNull(index)) continue
                val place = PPlace(placesJSON.getJSONObject(index))
                places.add(place)
            }
            places.sortBy { place -> place.order }

            val bookings = mutableListOf<PDriverBooking>()
            val bookingsJSON = response.getJSONArray("bookings")
            for (index in 0 until bookingsJSON.length()) {
                if (bookingsJSON.isNull(index)) continue
                val booking = PDriverBooking(bookingsJSON.getJSONObject(index))
                bookings.add(booking)
            }
            success(places, bookings, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun syncDriverForBookingPlaces(placeId: Int,
                                    placeAction: String,
                                    pickups: List<HashMap<String, Int>>,
                                    dropoffs: List<Int>,
                                    absents: List<Int>,
                                    success: (places: List<PPlace>, bookings: List<PDriverBooking>, message: String) -> Unit,
                                    failure: (error: String, statusCode: Int) -> Unit)
    {
        // Reports an action at one place. pickups is a list of string-to-int maps and dropoffs and
        // absents are id lists, each converted by a Toolbox helper. Empty lists are still sent.
        // The reply is handled as in syncDriverPlaces.
        val map = HashMap<String, Any>()
        map["place_id"] = placeId
        map["place_action"] = placeAction
        map["pickups"] = Toolbox.formatListWithHashmapToJSON(pickups)
        map["dropoffs"] = Toolbox.formatListIntegerToJSON(dropoffs)
        map["absents"] = Toolbox.formatListIntegerToJSON(absents)

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, SYNC_DRIVER_PLACES, postParams = map, success = { response ->
            val message = response.getString("message")

            val places = mutableListOf<PPlace>()
            val placesJSON = response.getJSONArray("places")
            for (index in 0 until placesJSON.length()) {
                if (placesJSON.isNull(index)) continue
                val place = PPlace(placesJSON.getJSONObject(index))
                places.add(place)
            }
            places.sortBy { place -> place.order }

            val bookings = mutableListOf<PDriverBooking>()
            val bookingsJSON = response.getJSONArray("bookings")
            for (index in 0 until bookingsJSON.length()) {
                if (bookingsJSON.isNull(index)) continue
                val booking = PDriverBooking(bookingsJSON.getJSONObject(index))
                bookings.add(booking)
            }
            success(places, bookings, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun syncDriverForParkingPlaces(placeId: Int,
                                   placeAction: String,
                                   success: (places: List<PPlace>, bookings: List<PDriverBooking>, message: String) -> Unit,
                                   failure: (error: String, statusCode: Int) -> Unit) {
        // Same endpoint as the other sync calls, with only place_id and place_action in the body.
        // The reply is parsed the same way.
        val map = HashMap<String, Any>()
        map["place_id"] = placeId
        map["place_action"] = placeAction

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, SYNC_DRIVER_PLACES, postParams = map, success = { response ->
            val message = response.getString("message")

            val places = mutableListOf<PPlace>()
            val placesJSON = response.getJSONArray("places")
            for (index in 0 until placesJSON.length()) {
                if (placesJSON.isNull(index)) continue
                val place = PPlace(placesJSON.getJSONObject(index))
                places.add(place)
            }
            places.sortBy { place -> place.order }

            val bookings = mutableListOf<PDriverBooking>()
            val bookingsJSON = response.getJSONArray("bookings")
            for (index in 0 until bookingsJSON.length()) {
                if (bookingsJSON.isNull(index)) continue
                val booking = PDriverBooking(bookingsJSON.getJSONObject(index))
                bookings.add(booking)
            }
            success(places, bookings, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun insertPassengers(pickupPlaceId: Int,
                         dropoffPlaceId: Int,
                         requestedSeats: Int,
                         success: (places: List<PPlace>, bookings: List<PDriverBooking>, message: String) -> Unit,
                         failure: (error: String, statusCode: Int) -> Unit)
    {
        // requestedSeats travels as nb_passenger. The reply is parsed like the sync calls, with
        // places sorted by order and not renumbered.
        val map = HashMap<String, Any>()
        map["pickup_place_id"] = pickupPlaceId
        map["dropoff_place_id"] = dropoffPlaceId
        map["nb_passenger"] = requestedSeats

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, DRIVER_INSERTION_PASSENGER, postParams = map, success = { response ->
            val message = response.getString("message")

            val places = mutableListOf<PPlace>()
            val placesJSON = response.getJSONArray("places")
            for (index in 0 until placesJSON.length()) {
                if (placesJSON.isNull(index)) continue
                val place = PPlace(placesJSON.getJSONObject(index))
                places.add(place)
            }
            places.sortBy { place -> place.order }

            val bookings = mutableListOf<PDriverBooking>()
            val bookingsJSON = response.getJSONArray("bookings")
            for (index in 0 until bookingsJSON.length()) {
                if (bookingsJSON.isNull(index)) continue
                val booking = PDriverBooking(bookingsJSON.getJSONObject(index))
                bookings.add(booking)
            }
            success(places, bookings, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun confirmDriverDeviation(nextPlaceId: Int,
                               success: () -> Unit,
                               failure: (error: String, statusCode: Int) -> Unit)
    {
        // The reply is not read, and success takes no arguments.
        val map = HashMap<String, Any>()
        map["next_place_id"] = nextPlaceId

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, CONFIRM_DRIVER_DEVIATION, postParams = map, success = { success() }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun updateDriverLocation(latitude: String,
                             longitude: String,
                             dateTime: String,
                             bearing: String,
                             accuracy: String,
                             success: (statusCode: Int, message: String) -> Unit,
                             failure: (error: String, statusCode: Int) -> Unit)
    {
        // All values are strings sent as given, with the time under the camel-case key dateTime.
        // success always reports 201 as its status, since the builder's success callback carries
        // no code, along with the reply's message.
        val map = HashMap<String, Any>()
        map["latitude"] = latitude
        map["longitude"] = longitude
        map["dateTime"] = dateTime
        map["bearing"] = bearing
        map["accuracy"] = accuracy

        callRalbetiaAPI(PRestBuilder.HTTPVerb.POST, UPDATE_DRIVER_LOCATION, postParams = map, success = { response ->

            val message = response.getString("message")
            success(201, message)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }

    fun getPermanenceContact(success: (permanencePhone: String) -> Unit,
                                   failure: (error: String, statusCode: Int) -> Unit)
    {
        // permanence_phone must be present and is passed on as the raw string.
        callRalbetiaAPI(PRestBuilder.HTTPVerb.GET, PERMANENCE_CONTACT, success = { response ->

            val permanencePhone = response.getString("permanence_phone")
            success(permanencePhone)
        }, failure = { error, statusCode, _ -> failure(error, statusCode) })
    }
}
