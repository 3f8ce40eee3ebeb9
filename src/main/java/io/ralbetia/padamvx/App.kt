/*
 * Application start-up that configures the SDK and the app's shared services before any activity
 * runs. onCreate first fills the companion's context, storage and payment provider. It then reads
 * the brand and host from the flavors raw file, picks the server environment from the debuggable
 * flag and initializes the SDK. After that, the parameter and tutorial managers receive the
 * storage, and analytics, push and map keys are set up.
 */
package io.ralbetia.padamvx

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import com.onesignal.OneSignal
import io.ralbetia.core.Ralbetia
import io.ralbetia.core.RalbetiaUserType
import io.ralbetia.interfaces.PaymentProvider
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.environment.AppEnvironment
import io.ralbetia.padamvx.environment.AppServerStorage
import io.ralbetia.padamvx.managers.POneSignalManager
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.utils.analytics.AmplitudeProvider
import io.ralbetia.padamvx.utils.analytics.MixpanelProvider
import io.ralbetia.padamvx.utils.notifications.POneSignalNotificationOpened
import io.ralbetia.padamvx.utils.payment.paymentprovider.PaylinePaymentProvider
import org.json.JSONObject

/**
 * The application: sets up the SDK on the flavor's server (res/raw/flavors) before any screen
 * starts, and holds what the screens share.
 */
open class App : Application() {

    /**
     * These are set only in onCreate; reading one before it runs throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var context: Context
        lateinit var appPaymentProvider: PaymentProvider
        lateinit var ralbetiaStorage: RalbetiaStorage
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        ralbetiaStorage = RalbetiaStorage(this)
        appPaymentProvider = PaylinePaymentProvider()

        // The app's own flavor is the first entry of the flavors file.
        val flavors = JSONObject(resources.openRawResource(R.raw.flavors).bufferedReader().use { it.readText() })
        // Android's org.json keeps keys in file order, so next() gives the first flavor; a missing
        // key anywhere in the chain throws JSONException and stops the launch.
        val flavor = flavors.getJSONObject(flavors.keys().next())
                .getJSONObject("buildConfigFields").getJSONObject("stringValues")
        val brand = flavor.getString("BRAND")
        // A debuggable build runs on the flavor's test server
        val debuggable = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        val environment = (if (debuggable) AppEnvironment.DEBUG else AppEnvironment.RELEASE).getServerEnvironment()

        // The SDK gets its own preferences file, separate from the one RalbetiaStorage uses, and a
        // null versionName is sent as an empty string.
        Ralbetia.initWith(this, RalbetiaUserType.CUSTOMER, null, brand, flavor.getString("HOST_NAME"),
                getSharedPreferences("io.ralbetia.padamvx.UserPreferences", Context.MODE_PRIVATE),
                packageManager.getPackageInfo(packageName, 0).versionName ?: "", environment)
        // Both managers store through the storage built above, which is why it is created first.
        ParametersManager.init(ralbetiaStorage)
        Ralbetia.tutorialManager.init(ralbetiaStorage)
        Ralbetia.setServerStore(AppServerStorage(this, environment))
        Ralbetia.setLoginSubscribers(POneSignalManager())

        val analyticsManager = PVXAnalyticsManager(AmplitudeProvider(this), MixpanelProvider(this))
        analyticsManager.changeBrandIdentity(brand)
        // From here on, the analytics manager follows territory changes.
        ParametersManager.addTerritorySubscriber(analyticsManager)
        Ralbetia.analyticsManager = analyticsManager

        OneSignal.initWithContext(this)
        OneSignal.setAppId(getString(R.string.app_onesignal_app_id))
        OneSignal.setNotificationOpenedHandler(POneSignalNotificationOpened())

        Ralbetia.setGoogleAPI(getString(R.string.app_google_api_key), getString(R.string.app_google_api_country))
    }
}
