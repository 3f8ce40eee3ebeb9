package io.ralbetia.services

import android.content.SharedPreferences
import io.ralbetia.api.PAPIManager
import io.ralbetia.core.RalbetiaUserType
import io.ralbetia.core.interfaces.RalbetiaGeneralParameters
import io.ralbetia.interfaces.LoginDelegate
import io.ralbetia.interfaces.LoginListenerDelegate
import io.ralbetia.interfaces.PUserDelegate
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCaptcha
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.backend.PPopup
import io.ralbetia.models.backend.parameters.PServerParameters
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import io.ralbetia.models.frontend.LoginListenerGroup
import io.ralbetia.utils.isNotNull
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.security.MessageDigest

class PLoginService (storage : SharedPreferences, tokenDelegate: PUserDelegate, appParamDelegate: RalbetiaGeneralParameters,
    parametersManager: ParametersManager,
     type: RalbetiaUserType, api: PAPIManager) : LoginDelegate
{

    //region  -1 == Declarations == -/
    companion object {
        private const val USER_TOKEN = "user_token"
    }

    private var loginListener: LoginListenerDelegate? = null
    // All collaborators are weakly held; if one is collected, calls through it silently do nothing
    // and no callback fires.
    private val apiDelegate = WeakReference<PAPIManager>(api)
    private val userDelegate = WeakReference<PUserDelegate>(tokenDelegate)
    private val appParamDelegate = WeakReference<RalbetiaGeneralParameters>(appParamDelegate)
    private val parametersManager: WeakReference<ParametersManager> = WeakReference(parametersManager)
    private val userType = type
    private var loginType = PServerParameters.UserSettings.LoginType.EMAIL
    private val userStorage = WeakReference(storage)
    //endregion

    //region -2- == Interface ==

    override fun logOut(deleteToken: Boolean)
    {
        // Without deleteToken the token and user stay in memory, but stored preferences and
        // territory params are cleared either way.
        if (deleteToken) {
            this.userDelegate.get()?.token = null
            this.userDelegate.get()?.user = null
        }
        parametersManager.get()?.clearCurrentTerritoryParams()
        // Clears every key in this preferences file, not only USER_TOKEN.
        this.userStorage.get()?.edit()?.clear()?.apply()
        this.loginListener?.onUserLoggedOut()
    }

    fun setSubscribers(vararg subscribers: LoginListenerDelegate)
    {
        // Replaces any previous subscribers rather than adding to them.
        this.loginListener = LoginListenerGroup(*subscribers)
    }

    private fun setToken(token: String?)
    {
        this.userDelegate.get()?.token = token
        this.appParamDelegate.get()?.token = token
    }

    // Reads the token from storage, while setToken writes only to the delegates, never to storage.
    private fun getToken() = this.userStorage.get()?.getString(USER_TOKEN, null)

    private fun setCustomerTerritoryIfNeeded(lastTerritory: String?, customerTerritoryParametersList:  ArrayList<PTerritoryParameters>)
    {
        if (lastTerritory != null) {
            customerTerritoryParametersList.forEach()
            {
                territoryParameters ->
                if (territoryParameters.territoryKey == lastTerritory)
                    ParametersManager.setCurrentTerritoryParams(lastTerritory)
            }
        }
    }

    fun signUp(email: String, password: String, confirmPassword: String, firstName: String, lastName: String,
               phoneNumber: String, optInMarket: Boolean, captcha: PCaptcha?, passportId: String? = null,
               success: (PPopup) -> Unit, failure: (message: String, statusCode: Int, body: JSONObject?) -> Unit)
    {
        // Both null and "" become null, so the API only ever receives a real passport id or
        // nothing.
        val tmpPassportId = if (passportId.isNullOrEmpty()) null else passportId        //never send empty string

        this.apiDelegate.get()?.signup(firstName, lastName, email, phoneNumber, optInMarket, password, confirmPassword,
            tmpPassportId, captcha, checkValidity("ralbetia", firstName, lastName, phoneNumber, email),
            { token ->

                this.loginListener?.onUserFirstLogIn(optInMarket)
                // Token must be set before getUserInfos so the profile request runs as the new
                // user; a profile failure is reported without a body, unlike a signup failure.
                this.setToken(token)
                this.getUserInfos(success) { message: String, statusCode: Int -> failure(message, statusCode, null) }

            }) { message: String, statusCode: Int, body: JSONObject? -> failure(message, statusCode, body) }
    }

    fun signIn(identifier: String, password: String, success: (PPopup) -> Unit,
               failure: (message: String, statusCode: Int, body: JSONObject?) -> Unit)
    {
        // loginType is always EMAIL in this class since nothing reassigns it.
        this.apiDelegate.get()?.logIn(this.loginType, identifier, password,
            { token ->

                this.setToken(token)
                this.getUserInfos(success) { message: String, statusCode: Int -> failure(message, statusCode, null) }
            })
        { message: String, statusCode: Int, body: JSONObject? -> failure(message, statusCode, body) }
    }

    fun getUserInfos(success: (PPopup) -> Unit, failure: (message: String, statusCode: Int) -> Unit)
    {
        when (this.userType)
        {
            RalbetiaUserType.CUSTOMER -> this.getCustomerProfile(success, failure)
            RalbetiaUserType.DRIVER -> this.getDriverProfile(success, failure)
        }
    }

    fun getLastUnratedRide(success: (PBooking?) -> Unit)
    {
        if (this.userType == RalbetiaUserType.CUSTOMER) {
            // Unchecked cast: throws if the user is null or not a PCustomer, even for a
            // customer-type service.
            val customer = this.userDelegate.get()?.user as PCustomer
            success(customer.lastBookingToRate)
        }
    }

    fun setLastUnratedRideDone(bookingRated: PBooking)
    {
        if (this.userType == RalbetiaUserType.CUSTOMER) {
            val customer = this.userDelegate.get()?.user as PCustomer
            // Only clears when the rated booking is the pending one; rating any other booking
            // leaves it in place.
            if (bookingRated.id == customer.lastBookingToRate?.id)
                customer.lastBookingToRate = null
        }
    }


    // SHA-256 hex digest of the concatenated elements
    private fun checkValidity (vararg elements: String): String
    {
        // Hashes signup fields joined with no separator, e.g. "ralbetia"+"Ann"+"Lee"+... so shifting
        // characters between adjacent fields yields the same digest; the platform default charset
        // encodes the bytes, and each digest byte becomes two lowercase hex chars (64 chars
        // total).
        return elements.joinToString("").toByteArray().let {
            MessageDigest.getInstance("SHA-256").digest(it)
        }.fold("", { str, it -> str + "%02x".format(it) })
    }

    //endregion

    //region -3- == Profile APIs ==

    private fun getDriverProfile(success: (PPopup) -> Unit, failure: (message: String, statusCode: Int) -> Unit)
    {
        this.apiDelegate.get()?.getDriverProfile({ _, popup ->
            success(popup)
        }) { message, statusCode ->
            failure(message, statusCode)
        }
    }

    private fun getCustomerProfile(success: (PPopup) -> Unit, failure: (message: String, statusCode: Int) -> Unit)
    {
        this.apiDelegate.get()?.getCustomerProfile({ popup, customer, favorites, customerTerritoryParametersList ->
            this.userDelegate.get()?.user = customer

            // Current territory is set before the territory list is stored; swapping this order
            // changes what the manager sees when the current key is applied.
            this.parametersManager.get()?.let {
                it.setCurrentTerritoryParams(customer.territoryKey)
                it.setTerritoryParameters(customerTerritoryParametersList)
            }

            // Listeners hear of the login before the caller's success callback runs.
            this.loginListener?.onUserLoggedIn(customer)
            // The manager above already set this territory; this second pass only applies it when
            // the key matches one of the returned territory entries, and does nothing for a null
            // key.
            setCustomerTerritoryIfNeeded(customer.territoryKey,customerTerritoryParametersList)
            success(popup)
        }) { message: String, statusCode: Int ->
            failure(message, statusCode)
        }
    }

    fun updateUser(firstName: String? = null, lastName: String? = null, email: String? = null, optInMarket: Boolean? = null,
    success: () ->Unit, failure: (message: String, statusCode: Int, body: JSONObject?) -> Unit)
    {
        when (this.userType)
        {
            RalbetiaUserType.CUSTOMER-> this.updateCustomerProfile(firstName, lastName, email, optInMarket, success, failure)
            RalbetiaUserType.DRIVER -> this.updateDriverProfile(firstName, lastName, email,
                success) { message: String, statusCode: Int -> failure(message, statusCode, null) }
        }
    }


    // Logged in means the in-memory token is non-null, regardless of stored preferences.
    fun isLogged() = isNotNull(this.userDelegate.get()?.token)

    // False when there is no customer or the validation flag is null; true only when the flag is
    // explicitly false.
    fun needToValidatePhoneNumber(): Boolean = (this.userDelegate.get()?.user as? PCustomer)?.isPhoneValidated?.let { !it } ?: false

    private fun updateCustomerProfile(firstName: String?, lastName: String?, email: String?, optInMarket: Boolean?,
                                      success: () -> Unit,  failure: ((message: String, statusCode: Int, body: JSONObject?) -> Unit))
    {
        val customer = (this.userDelegate.get()?.user as? PCustomer)
        // Null means "keep the current value"; if no customer is loaded, null is passed through to
        // the API.
        val newFirstName = if (firstName == null) customer?.firstName else firstName
        val newLastName = if (lastName == null) customer?.lastName else lastName
        val newEmail = if (email == null) customer?.email else email
        val newOptInMarket = if (optInMarket == null) customer?.optInMarket else optInMarket

        this.apiDelegate.get()?.updateCustomerProfile(newEmail, newFirstName, newLastName, newOptInMarket,
            {updatedCustomer ->
                this.userDelegate.get()?.user = updatedCustomer
                success()
            }) { message, statusCode, body ->
            failure(message, statusCode, body)
        }
    }

    private fun updateDriverProfile(firstName: String?, lastName: String?, email: String?, success: () -> Unit, failure: (message: String, statusCode: Int) -> Unit)
    {
        this.apiDelegate.get()?.updateDriverProfile(email, firstName, lastName, { driver, popup ->
            this.userDelegate.get()?.user = driver
            success()
        }) { message, statusCode ->
            failure(message, statusCode)
        }
    }

    fun resetPassword(newPassword: String, confirmedNewPassword: String, token: String,
                      success: (message: String) -> Unit,
                      failure: (mess: String, statusCode: Int, body: JSONObject?) -> Unit)
    {
        this.apiDelegate.get()?.resetPassword(newPassword, confirmedNewPassword, token,
        {
            // A successful reset ends the session and wipes the token before success is reported.
            this.logOut(true)
            success(it)
        },
        failure)
    }

}
