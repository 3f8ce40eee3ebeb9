/*
 * Central singleton that holds the SDK's configuration, credentials and lazily built API clients
 * and services for the rest of the program. One of the initWith overloads must run first. It loads
 * the per-server token map from SharedPreferences, sets the current and default server, and builds
 * the PAPIManager, the managers and a REST call builder. Most lazy members read api, userStorage
 * or userType, so touching them before initWith fails on an uninitialized lateinit. Tokens are
 * looked up by the current server URL, setAPIMode swaps or adjusts the call builder afterwards,
 * and the favorites helpers act on the current user.
 */
package io.ralbetia.core

import android.content.Context
import android.content.SharedPreferences

import io.ralbetia.api.PAPIManager
import io.ralbetia.api.auth.interfaces.PClientCredentialsDelegate
import io.ralbetia.api.map.OsrmAPI
import io.ralbetia.api.ralbetiaAPICallBuilder.RalbetiaAPICallBuilder
import io.ralbetia.api.ralbetiaAPICallBuilder.RalbetiaAPICallMocker
import io.ralbetia.api.ralbetiaAPICallBuilder.RalbetiaRestBuilder
import io.ralbetia.api.paymentProvidersAPI.PaylineAPI
import io.ralbetia.api.paymentProvidersAPI.PayzoneAPI
import io.ralbetia.api.paymentProvidersAPI.StripeAPI
import io.ralbetia.core.interfaces.RalbetiaGeneralParameters
import io.ralbetia.interfaces.FavoriteStateListenerDelegate
import io.ralbetia.interfaces.LoginListenerDelegate
import io.ralbetia.interfaces.PServerStorage
import io.ralbetia.interfaces.PUserDelegate
import io.ralbetia.interfaces.ServerDelegate
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.log.RestAPICallLogger
import io.ralbetia.managers.log.RestAPICallPrinter
import io.ralbetia.managers.log.RestAPICallRecorder
import io.ralbetia.managers.network.NetworkManager
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.managers.test.TestManager
import io.ralbetia.managers.tutorials.TutorialManager
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.backend.PFavorites
import io.ralbetia.models.backend.PPosition
import io.ralbetia.models.frontend.FavoritesListenerGroup
import io.ralbetia.models.frontend.PUser
import io.ralbetia.models.frontend.server.PClientServer
import io.ralbetia.models.frontend.server.PServer
import io.ralbetia.services.GeoDataService
import io.ralbetia.services.PBookingSearchService
import io.ralbetia.services.PLoginService
import io.ralbetia.services.PMarketingEventService
import io.ralbetia.services.PRideInfoService
import io.ralbetia.services.PServerService
import io.ralbetia.services.PositionType
import io.ralbetia.utils.CaptchaApi
import io.ralbetia.utils.GoogleAPI
import io.ralbetia.utils.WalletTool
import io.ralbetia.utils.getHashMap
import io.ralbetia.utils.putHashMap

import java.lang.ref.WeakReference

@Suppress("unused")
object Ralbetia : RalbetiaGeneralParameters, PClientCredentialsDelegate, PUserDelegate, ServerDelegate
{
    lateinit var api: PAPIManager
    private lateinit var userStorage: SharedPreferences
    override lateinit var defaultServer: PServer
    lateinit var networkManager: NetworkManager
    lateinit var testManager: TestManager
    override lateinit var builder: RalbetiaAPICallBuilder
    var analyticsManager: PAnalyticsManager? = null

    override lateinit var server: PServer
    override lateinit var userType: RalbetiaUserType
    override lateinit var appVersion: String
    override var platformToken: String? = null
    override val serverTerritory: String?
        get() {
            // An empty territory key is reported as null rather than "", so callers see either a
            // real key or no territory at all.
            return if(ParametersManager.currentTerritoryParams.territoryKey.isEmpty()) {
                null
            } else {
                ParametersManager.currentTerritoryParams.territoryKey
            }
        }
    // Tokens are stored per server URL. If a token is set while server.URL is "a" and the server
    // then changes to "b", this returns null until a token is set for "b".
    override var token: String?
        get() = tokenDictionary[serverUrl]
        set(value) {
            // The URL is read once, so the removal or insertion and the following write both use
            // the same key.
            val serverUrl = serverUrl
            if(value == null) {
                tokenDictionary.remove(serverUrl)
                // Reassigning the same map runs the custom setter, which passes the map to the
                // SharedPreferences editor. Mutating the map in place would skip that step.
                tokenDictionary = tokenDictionary
            } else {
                tokenDictionary[serverUrl] = value
                tokenDictionary = tokenDictionary
            }
        }
    override var clientID: String? = null
    override var clientSecret: String? = null
    override var user: PUser? = null

    // The payment provider clients get this object as their delegate and are only created on first
    // access. Accessing them is not guarded against missing initialization.
    val stripeAPI: StripeAPI by lazy {
        StripeAPI(this)
    }
    val paylineAPI: PaylineAPI by lazy {
        PaylineAPI(this)
    }
    val payzoneAPI: PayzoneAPI by lazy {
        PayzoneAPI(this)
    }
    // These three clients use APILogger, the printer. Record mode changes only the REST builder's
    // logger, so it does not affect them.
    val googleAPI: GoogleAPI by lazy {
        GoogleAPI(APILogger)
    }
    val captchaApi: CaptchaApi by lazy {
        CaptchaApi(APILogger)
    }
    val osrmAPI: OsrmAPI by lazy {
        OsrmAPI(APILogger)
    }
    val walletTool: WalletTool by lazy {
        // The wallet tool holds api weakly, and api must already be set by initWith when the tool
        // is first accessed.
        WalletTool(WeakReference(api))
    }

    // The context is kept weakly, so this singleton does not keep an Activity or other Context
    // alive.
    lateinit var context: WeakReference<Context>
    private var APILogger: RestAPICallLogger = RestAPICallPrinter()

    override val serverUrl: String
        get() {
            return server.URL
        }

//Managers
    var mode: APIMode = APIMode.STANDARD
    lateinit var tutorialManager: TutorialManager
    // The arguments are captured at first access, including userStorage, userType and api. A later
    // initWith call does not rebuild this service, so it keeps the values from the first use.
    val loginService: PLoginService by lazy {
        PLoginService(
            userStorage,
            this,
            this,
            ParametersManager,
            userType,
            api
        )
    }
    val bookingSearchService: PBookingSearchService by lazy {
        PBookingSearchService(api)
    }
    val rideInfoService: PRideInfoService by lazy {
        PRideInfoService(api)
    }
    val marketingEventService : PMarketingEventService by lazy {
        PMarketingEventService(api)
    }
    // Creating this service also forces loginService to be created, because loginService is passed
    // to its constructor.
    val serverService : PServerService by lazy {
        PServerService(Ralbetia, loginService)
    }
    val geoDataService: GeoDataService by lazy {
        GeoDataService(api)
    }


    private const val TOKEN_DICTIONARY_STORAGE_KEY = "TOKEN_DICTIONARY"

    //Global
    private var tokenDictionary: HashMap<String, String> = hashMapOf()
        set(value) {
            field = value
            val editor = userStorage.edit()
            editor.putHashMap(TOKEN_DICTIONARY_STORAGE_KEY, value)
        }
    // The whole builder is replaced, so any recorder logger set earlier is dropped along with the
    // REST builder.
    private fun setMockedAPIMode() {
        this.builder = RalbetiaAPICallMocker("try something here")
    }

    private fun setRecordAPIMode() {
        // Only a RalbetiaRestBuilder can take a recorder logger; if the mocked builder is active,
        // nothing changes.
        if(builder is RalbetiaRestBuilder) {
            (builder as RalbetiaRestBuilder).logger = RestAPICallRecorder("try something here")
        }
    }

    // A fresh REST builder with the printer logger replaces whatever builder is active, which
    // undoes both mocked and record modes.
    private fun setStandardAPIMode() {
        builder = RalbetiaRestBuilder(this, networkManager, APILogger)
    }

    @Deprecated(message = "Use initWith() with clientID & clientSecret parameters")
    fun initWith(
        context: Context,
        userType: RalbetiaUserType,
        platformToken: String?,
        server: PServer,
        storage: SharedPreferences,
        appVersion: String
    ) {
        this.context = WeakReference(context)
        this.appVersion = appVersion
        this.userStorage = storage
        this.userType = userType
        // If nothing is stored under the key, the map starts empty. The assignment goes through
        // the setter, so the loaded map is written back straight away.
        this.tokenDictionary = this.userStorage.getHashMap(TOKEN_DICTIONARY_STORAGE_KEY) ?: hashMapOf()
        this.server = server
        // defaultServer keeps the server given at init, while server may be reassigned later.
        this.defaultServer = this.server
        this.platformToken = platformToken
        this.api = PAPIManager(this)
        this.tutorialManager = TutorialManager()
        this.networkManager = NetworkManager(this.context)
        this.testManager = TestManager()

        // The builder is created last because it needs the networkManager built just above.
        builder = RalbetiaRestBuilder(this, networkManager, APILogger)
    }
    @ExperimentalStdlibApi
    @Deprecated(message = "Use initWith() with clientID & clientSecret parameters")
    fun initWith(
        context: Context,
        userType: RalbetiaUserType,
        platformToken: String?,
        serverName: String,
        serverDomain: String,
        storage: SharedPreferences,
        appVersion: String,
        environment: PClientServer.Environment
    ) {
        // This overload only wraps the name, domain and environment into a PClientServer and
        // delegates to the overload above.
        initWith(
            context,
            userType,
            platformToken,
            PClientServer(
                serverName,
                serverDomain,
                environment
            ),
            storage,
            appVersion
        )
    }

    @ExperimentalStdlibApi
    fun initWith(
        context: Context,
        userType: RalbetiaUserType,
        clientID: String,
        clientSecret: String,
        platformToken: String?,
        serverName: String,
        serverDomain: String,
        storage: SharedPreferences,
        appVersion: String,
        environment: PClientServer.Environment
    ) {
        // This overload takes clientID and clientSecret before platformToken, while the overload
        // it calls takes platformToken first; the arguments are reordered here to match.
        initWith(
            context,
            userType,
            platformToken,
            clientID,
            clientSecret,
            PClientServer(
                serverName,
                serverDomain,
                environment
            ),
            storage,
            appVersion
        )
    }

    // Runs the same setup steps as the deprecated server overload, and also stores clientID and
    // clientSecret before PAPIManager is built.
    @ExperimentalStdlibApi
    fun initWith(
        context: Context,
        userType: RalbetiaUserType,
        platformToken: String?,
        clientID: String,
        clientSecret: String,
        server: PServer,
        storage: SharedPreferences,
        appVersion: String
    ) {
        this.context = WeakReference(context)
        this.appVersion = appVersion
        this.userStorage = storage
        this.userType = userType
        this.tokenDictionary = this.userStorage.getHashMap(TOKEN_DICTIONARY_STORAGE_KEY) ?: hashMapOf()
        this.server = server
        this.defaultServer = this.server
        this.platformToken = platformToken
        this.clientID = clientID
        this.clientSecret = clientSecret
        this.api = PAPIManager(this)
        this.tutorialManager = TutorialManager()
        this.networkManager = NetworkManager(this.context)
        this.testManager = TestManager()

        builder = RalbetiaRestBuilder(this, networkManager, APILogger)
    }

    // Each mode maps to one private setter. RECORD only works on top of an active REST builder, so
    // call STANDARD first if MOCKED was set.
    fun setAPIMode(mode: APIMode) {
        when(mode) {
            APIMode.MOCKED -> {
                this.setMockedAPIMode()
            }
            APIMode.RECORD -> {
                this.setRecordAPIMode()
            }
            APIMode.STANDARD -> {
                this.setStandardAPIMode()
            }
        }
    }
    // Setting the store touches serverService, so both it and loginService are created here if
    // they don't exist yet.
    fun setServerStore(storage: PServerStorage) {
        serverService.storage = storage
    }

    // The key is given to GoogleAPI before the country, and the lazy client is created on this
    // first call if needed.
    fun setGoogleAPI(apiKey: String, countryCode: String) {
        this.googleAPI.init(apiKey)
        this.googleAPI.setCountry(countryCode)
    }

    fun setLoginSubscribers(vararg subscribers: LoginListenerDelegate) {
        loginService.setSubscribers(*subscribers)
    }

    private var favoritesListener: FavoriteStateListenerDelegate? = null
    // Each call replaces the previous group. Calling with no arguments installs an empty group,
    // which removes the earlier subscribers.
    fun setFavoritesSubscribers(vararg subscribers: FavoriteStateListenerDelegate) {
        this.favoritesListener = FavoritesListenerGroup(*subscribers)
    }
    // The user must be a PCustomer, otherwise the cast throws. Position 0 sets home, and any other
    // value such as 1 or -1 sets office. Subscribers are then notified.
    fun setUserFavorite(favoritePosition: PPosition, position: Int) {
        val customer = (user as PCustomer)
        if(customer.favorites == null) {
            customer.favorites = PFavorites()
        }
        if (position == 0) {
            customer.favorites!!.home = favoritePosition
        } else {
            customer.favorites!!.office = favoritePosition
        }
        this.favoritesListener?.onFavoriteChanged()
    }

    // When favorites exist they are tagged FAVORITE and the user's own object is returned.
    // Otherwise a new empty PFavorites is returned, and it is not attached to the user.
    fun getUserFavorites(): PFavorites {
        val customer = (user as? PCustomer)
        if(customer != null && customer.favorites != null) {
            customer.favorites?.home?.type = PositionType.FAVORITE
            customer.favorites?.office?.type = PositionType.FAVORITE
            return customer.favorites!!
        }
        return PFavorites()
    }

    // Chosen through setAPIMode: MOCKED swaps in a mocker, RECORD adds a recorder to the REST
    // builder, and STANDARD rebuilds the REST builder.
    enum class APIMode {
        MOCKED,
        RECORD,
        STANDARD
    }
}
