package io.ralbetia.managers.parameters

import io.ralbetia.core.Ralbetia
import io.ralbetia.interfaces.TerritoryListenerDelegate
import io.ralbetia.models.backend.parameters.PServerParameters
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import io.ralbetia.models.frontend.TerritoryListenerGroup
import io.ralbetia.utils.hasMultipleItems
import io.ralbetia.utils.unWrapNullable

object ParametersManager {
    private val TAG: String = ParametersManager::class.java.simpleName

    /**
     * Defaults keep every getter usable before fetch completes; territory getters read blank
     * parameters until one is selected.
     */
    private var appParameters: PServerParameters = PServerParameters()
    private var _territoryParameters: ArrayList<PTerritoryParameters> = arrayListOf()
    private var currentTerritoryParameters: PTerritoryParameters = PTerritoryParameters()
    //region Listeners
    private var territoryListener: TerritoryListenerGroup = TerritoryListenerGroup()

    //endregion
    internal lateinit var storage: ParametersDelegate

    //region Internal Methods

    fun init(storage: ParametersDelegate) {
        this.storage = storage
    }

    /**
     * Set and save the ServerParameters to the app
     *
     * @property appParameters THe ServerParameter
     */
    internal fun setAppParameters(param: PServerParameters) {
        this.appParameters = param
        // storage must have been set through init first, or the lateinit access throws.
        storage.saveParameters(param)
    }

    val serverParameters: PServerParameters get() = this.appParameters

    fun getTerritoryParameters(): ArrayList<PTerritoryParameters> = _territoryParameters

    /**
     * Replace the territory parameters with the given list.
     *
     * @property territoryParams: new Territory parameters
     */
    fun setTerritoryParameters(territoryParams: ArrayList<PTerritoryParameters>) {
        _territoryParameters.clear()
        // The list passed in becomes the backing list itself, so later changes by the caller show
        // here too.
        _territoryParameters = territoryParams
    }

    /**
     * Add Subscribers to the TerritoryListener.
     *
     * @property subscribers: The Subscribers to notify when the Territory Parameter is changing
     */
    fun addTerritorySubscriber(vararg subscribers: TerritoryListenerDelegate) {
        subscribers.forEach {
            territoryListener.addSubscriber(it)
        }
    }

    /**
     * Remove Subscribers from the TerritoryListener.
     *
     * @property subscribers: The Subscribers to remove
     */
    fun removeTerritorySubscriber(vararg subscribers: TerritoryListenerDelegate) {
        subscribers.forEach {
            territoryListener.removeSubscriber(it)
        }
    }

    /**
     * Force reset the current territory parameters.
     */
    fun clearCurrentTerritoryParams() {
        // Clears in memory only; the saved current territory is untouched, so the next fetch
        // restores it.
        currentTerritoryParameters = PTerritoryParameters()
    }

    /**
     * Set the current territory parameters matching the territory key or area name, update the map zone
     * and notify the territory subscribers
     *
     * @property territoryKey: The territory key or area name
     */
    fun setCurrentTerritoryParams(territoryKey: String?) {
        territoryKey?.let { key ->
            _territoryParameters.forEach { terrParam ->
                if (terrParam.territoryKey == key || terrParam.geography.areaName == key) {
                    // Reselecting the current territory refreshes and saves its parameters but
                    // moves no zone and notifies no one, and still stops the search.
                    if (key != currentTerritoryParameters?.territoryKey) {
                        setCurrentTerritoryParameters(terrParam)
                        Ralbetia.googleAPI.setZone(
                            currentTerritoryParameters.geography.defaultLat,
                            currentTerritoryParameters.geography.defaultLng
                        )
                        territoryListener.onTerritoryChange(terrParam.geography.areaName, terrParam)
                    } else {
                        setCurrentTerritoryParameters(terrParam)
                    }
                    // Stops the scan after the first match even when nothing changed.
                    return
                }
            }
        }
    }

    /**
     * Set and save the current Territory Parameters to the app
     *
     * @property territoryParameters: THe current territory parameters
     */
    private fun setCurrentTerritoryParameters(param: PTerritoryParameters) {
        this.currentTerritoryParameters = param
        storage.saveCurrentTerritoryParameters(param)
    }

    //endregion
    /**
     * Automatically set the app if only one territory is found in the list
     *
     */
    internal fun autoSetTerritoryParamsIfSingle() {
        // Does nothing when the list is empty.
        if (_territoryParameters.size == 1)
            setCurrentTerritoryParams(_territoryParameters.first().territoryKey)
    }

    /**
     * Remove all territory from the list except one
     *
     * @property territoryParameters: THe territory name to keep all others should be removed
     */
    internal fun restrictToTerritoryParams(forKey: String) {
        // A key with no match leaves the list empty; duplicates keep only the first entry.
        val params = _territoryParameters.filter { it.territoryKey == forKey }
        _territoryParameters = ArrayList(params.take(1))
    }

    //region Fetch & Update
    /**
     * Fetch the parameters from the server
     *
     * @property restrictedTerritoryKey: Optional restriction to one territory
     * @property success: Call back on success
     * @property failure: Call back on failure that returns the error message and status code
     */
    fun fetch(
        restrictedTerritoryKey: String? = null,
        success: () -> Unit,
        failure: (error: String, statusCode: Int) -> Unit
    ) {
        // Order matters: the stored current territory is read before the new parameters are saved,
        // then reapplied to the fresh list, then the restriction narrows the list, and only then
        // is a lone remaining territory auto-selected.
        Ralbetia.api.getParameters({ serverParam, territoryParam ->
            val currentTerritoryParams = this@ParametersManager.storage.getCurrentTerritoryParameters()
            // set server params & save
            setAppParameters(serverParam)
            // set territory params & save
            setTerritoryParameters(territoryParam)
            // set current territory
            setCurrentTerritoryParams(currentTerritoryParams?.territoryKey)
            // After restriction the list holds at most one entry, so autoSetTerritoryParamsIfSingle
            // selects it unless it is already current.
            restrictedTerritoryKey?.let {
                // restrict params if a territory filter is present
                restrictToTerritoryParams(forKey = it)
            }
            // set territory if only one
            autoSetTerritoryParamsIfSingle()
            success()
        }, { error, statusCode ->
            failure(error, statusCode)
        })
    }

    //endregion

    //region Utility

    /**
     * Is multi territory.
     * Return true if multi territory false otherwise
     *
     */
    fun isMultiTerritory(): Boolean {
        return _territoryParameters.hasMultipleItems()
    }

    fun isAccessEnabled(): Boolean {
        return currentTerritoryParameters.extras?.access?.isEnable.unWrapNullable()
    }

    fun hasToSetCurrentTerritory(): Boolean {
        // Single-territory setups never need a choice, even with no key set.
        return isMultiTerritory() && currentTerritoryParameters.isTerritoryKeyNull
    }

    fun isCallDriverEnabled(): Boolean {
        return appParameters.appFeatures.callDriver?.isEnable ?: false
    }

    val currentTerritoryParams: PTerritoryParameters get() = currentTerritoryParameters

    fun getCurrentTerritoryInfoServiceParam(): String? {
        val data = currentTerritoryParameters.zoneInfos.schedulesDocumentationUrl
        // Maps an empty string to null so callers only test for null.
        return if (data.isNullOrEmpty()) null else data
    }

    fun getCurrentTerritoryInfoZoneParam(): String? {
        val data = currentTerritoryParameters.zoneInfos.serviceDesignDocumentationUrl
        return if (data.isNullOrEmpty()) null else data
    }

    fun isTicketingEnabled() = currentTerritoryParameters.paymentFeatures.ticketing.isEnable

    fun isPaymentEnabled() = currentTerritoryParameters.paymentFeatures.isEnable

    /**
     * True only when payment and on-board payment are on while both credit and credit card are
     * off.
     */
    fun isOnlyOnboardPaymentEnabled() = (currentTerritoryParameters.paymentFeatures.isEnable && currentTerritoryParameters.paymentFeatures.onBoard.isEnable
            && currentTerritoryParameters.paymentFeatures.credit.isEnable.equals(false) && currentTerritoryParameters.paymentFeatures.creditCard.isEnable.equals(false))

    fun getCurrency() = currentTerritoryParameters.paymentFeatures.currency

    fun getCurrentTerritoryCreditParam(): PServerParameters.Feature = currentTerritoryParameters.paymentFeatures.credit

    fun getCurrentTerritoryCreditCardParam(): PTerritoryParameters.CreditCard = currentTerritoryParameters.paymentFeatures.creditCard

    fun getCurrentTerritoryOnBoardParam(): PTerritoryParameters.OnBoard = currentTerritoryParameters.paymentFeatures.onBoard

    fun getCurrentTerritoryPromoCodeParam(): PServerParameters.Feature = currentTerritoryParameters.paymentFeatures.promoCode

    fun isSignupAfterSearchEnabled(): Boolean = appParameters.appFeatures.signupAfterSearch

    fun isChangeBookingSeatsEnabled(): Boolean = currentTerritoryParameters.bookingFeatures.changeBookingSeat.isEnable

    fun isCommentBookingEnabled(): Boolean = currentTerritoryParameters.bookingFeatures.commentBooking.isEnable

    fun getServiceDesignDocumentationUrl(): String? {
        // A non-empty server-wide contact URL takes precedence; an empty one falls back to the
        // current territory's URL, which may be null or empty.
        return serverParameters.contact.serviceDesignUrl.let {
            if (it.isEmpty()) currentTerritoryParams.zoneInfos.serviceDesignDocumentationUrl else it
        }
    }

    fun getScheduleDocumentationUrl(): String? {
        return serverParameters.contact.scheduleUrl.let {
            if (it.isEmpty()) currentTerritoryParams.zoneInfos.schedulesDocumentationUrl else it
        }
    }
    //endregion

    fun isFixedLinesEnabled() = appParameters.appFeatures.fixedLinesIsEnable
}
