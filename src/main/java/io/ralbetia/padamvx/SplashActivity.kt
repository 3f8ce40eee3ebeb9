/*
 * Decides where the app goes after launch. On create it shows either a drawable named splash or
 * the launcher icon. On every resume it reloads the node data, settles which backend server to
 * use, fetches the app parameters and then dispatches. Dispatch sends a logged-in user through
 * profile loading, and wallet loading when payment features need it, before the main page. A guest
 * goes to territory selection, the main page or sign in. The map in mData collects the incoming
 * node data plus any popup returned by the profile call, and is passed on to the main page.
 */
package io.ralbetia.padamvx

import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.log.Logger
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PPopup
import io.ralbetia.models.frontend.server.PServer
import io.ralbetia.padamvx.navigation.deeplinks.DeeplinkDispatcher
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.navigation.startOver
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class SplashActivity : ActivityNode() {

    override val name: String
        get() = "Activity_SPLASH"

    companion object {
        private const val SPLASH_NAME = "splash"
        private const val DRAWABLE_ID = "drawable"
    }

    /**
     * Node data handed to the next page; null until setData runs, and it can stay null when
     * getData returns null.
     */
    private var mData: HashMap<String, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_splash)
        this.initView()
    }

    override fun onResume() {
        super.onResume()
        // setData runs before the server check because every path there ends in dispatch, which
        // reads mData.
        this.setData()
        this.manageServerSettingConfig()
    }

    private fun dispatch() {

        Logger.v(TAG, "dispatching...")

        // Dispatch runs first after the parameters load and again after the profile (and wallet)
        // load. A logged-in user with Ralbetia.user still null starts the profile fetch; otherwise
        // the main page opens with the collected data.
        if (Ralbetia.loginService.isLogged()) {

            Logger.v(TAG, "dispatch to fetch user data")

            val user = Ralbetia.user

            if (user == null) {
                this.fetchCustomerProfile()
            } else {
                this.navigateTo(Nodes.mainPage, this.mData)
                this.finish()
            }

        } else {
            // Guests reach the main page directly only when signup after search is allowed, and
            // territory selection comes first while hasToSetCurrentTerritory is true.
            if (ParametersManager.isSignupAfterSearchEnabled()) {
                if (ParametersManager.hasToSetCurrentTerritory()) {
                    //dispatch to territory selection
                    Logger.v(TAG, "dispatch to territory selection")
                    this.navigateTo(Nodes.territorySelectionPage)
                } else {
                    //dispatch to main page
                    this.navigateTo(Nodes.mainPage, this.mData)
                }
            } else {
                //dispatch to sign in
                Logger.v(TAG, "dispatch to sign in")
                this.navigateTo(Nodes.signInPage)
                // A deeplink that needs no login (reset password) opens its page over the sign in
                if (this.mData?.get(DeeplinkDispatcher.EXTRA_DEEPLINK_REQUIRED_LOGIN) == false)
                    DeeplinkDispatcher.getDeeplinkNode(this.mData!![DeeplinkDispatcher.EXTRA_DEEPLINK_PATH] as String)?.let { this.navigateTo(it, this.getDeeplinkData()) }
            }
            // Finishing removes the splash from the back stack so back does not return to it.
            this.finish()
        }
    }

    private fun initView() {

        this.initSplashImage()
    }

    private fun initSplashImage() {

        if (this.hasSplashImage()) {

            this.showSplashImage()
            this.hideBrandIcon()

        } else {

            this.showBrandIcon()
            this.hideSplashImage()
        }
    }

    private fun hasSplashImage(): Boolean {

        // getIdentifier returns 0 when the package has no drawable named splash, so adding a
        // resource with that name switches the screen from the launcher icon to that image.
        return this.splashDrawable != 0
    }

    private val splashDrawable: Int
        private get() = resources.getIdentifier(SPLASH_NAME, DRAWABLE_ID, packageName)

    private fun showSplashImage() {

        this.findViewById<ImageView>(R.id.imageView_splash).show()
        this.findViewById<ImageView>(R.id.imageView_splash).setImageDrawable(ContextCompat.getDrawable(this, this.splashDrawable))
    }


    private fun hideSplashImage() {

        this.findViewById<ImageView>(R.id.imageView_splash).remove()
    }

    private fun showBrandIcon() {

        this.findViewById<ImageView>(R.id.imageView_brand_icon).show()
        this.findViewById<ImageView>(R.id.imageView_brand_icon).setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_launcher))
    }

    private fun hideBrandIcon() {

        this.findViewById<ImageView>(R.id.imageView_brand_icon).remove()
    }


    /**
     * Both buttons of the failure dialog call startOver, so failed parameters leave only a
     * restart.
     */
    private fun fetchAppParameters() {

        // the first parameter of fetch keeps its default value
        ParametersManager.fetch(success = { this.dispatch() },
                failure = { error, type -> Toolbox.showErrorDialog(this, error, this.getString(R.string.ACTION_RETRY), this.getString(R.string.CANCEL), { startOver() }, { startOver() }) })
    }

    private fun fetchCustomerProfile() {
        // An unvalidated phone number sends the user to phone validation and stops here. Otherwise
        // popup data is merged and dispatch resumes, after the wallet when hasToFetchWalletInfo
        // holds.
        Ralbetia.loginService.getUserInfos({ nextNodeData ->
            if (Ralbetia.loginService.needToValidatePhoneNumber()) {
                this.navigateTo(Nodes.validatePhonePage)
            } else {
                // A popup returned by the profile call is stored under "extra-popup" in mData; a
                // null popup adds nothing.
                this.addDataToNextNode(this.parsePopupData(nextNodeData))

                if (this.hasToFetchWalletInfo()) {
                    this.fetchCustomerWallet()
                } else {
                    this.dispatch()
                }
            }
        }, { error, type ->
            this.displayFetchCustomerInfoError(error)
        })
    }

    private fun fetchCustomerWallet() {

        // The wallet result is discarded; success only resumes dispatch, and failure opens the
        // same retry or log out dialog as the profile fetch.
        Ralbetia.walletTool.getCustomerWallet(App.appPaymentProvider, { ignore -> this.dispatch() }, { error, type -> this.displayFetchCustomerInfoError(error) })
    }

    private fun hasToFetchWalletInfo(): Boolean {

        // For example, payments enabled with credit card off and credit on gives true, while
        // payments disabled gives false whatever the two sub-flags hold.
        return ParametersManager.currentTerritoryParams.paymentFeatures.isEnable && (ParametersManager.currentTerritoryParams.paymentFeatures.creditCard.isEnable || ParametersManager.currentTerritoryParams.paymentFeatures.credit.isEnable)
    }

    /**
     * Retry refetches the profile while none is loaded, and the wallet otherwise.
     */
    private fun displayFetchCustomerInfoError(error: String) {

        Toolbox.showErrorDialog(this, error, this.getString(R.string.ACTION_RETRY), this.getString(R.string.LOG_OUT),
                { if (Ralbetia.user == null) this.fetchCustomerProfile() else this.fetchCustomerWallet() },
                {
                    Ralbetia.loginService.logOut(true)
                    startOver()
                }
        )
    }

    /**
     * Creates mData when it is null; entries of nextNodeData replace existing ones with the same
     * key.
     */
    private fun addDataToNextNode(nextNodeData: java.util.HashMap<String, Any>?) {
        if (nextNodeData != null) {
            var data = this.mData

            if (data == null) {
                data = java.util.HashMap()
            }

            this.mData = data
            this.mData!!.putAll(nextNodeData)
        }
    }

    private fun parsePopupData(nextNodeData: PPopup?): HashMap<String, Any>? {

        var data: HashMap<String, Any>? = null

        if (nextNodeData != null) {
            data = HashMap()
            data["extra-popup"] = nextNodeData
        }

        return data
    }

    private fun setData() {

        // Replaces mData on every resume with whatever getData returns, dropping entries merged
        // earlier.
        mData = this.getData()
    }

    private fun manageServerSettingConfig() {

        // An activity restarted with this extra set to true skips the custom server prompt and
        // fetches parameters straight away.
        if (this.intent.getBooleanExtra("extra-is-reloading-with-new-server", false)) {
            this.fetchAppParameters()
        } else {
            val server = Ralbetia.serverService.getStoredServer()

            // With no stored custom server, or once it is loaded, parameters are fetched straight
            // away on the current client.
            server?.takeIf { it.URL != Ralbetia.serverService.currentServer.URL }?.let {
                this.askServerToLoad(it)
            } ?: fetchAppParameters()
        }
    }

    private fun askServerToLoad(server: PServer) {

        val msg = "A custom server is set ! Are you sure to launch the app on " + server.URL + " ?"
        // The first button ("Set default server") drops the stored server and switches to the
        // default client, and the second confirms and loads the stored server. Either way a
        // loading dialog opens and the parameters are fetched on the chosen client.
        Toolbox.showErrorDialog(this, msg, "Set default server", this.getString(R.string.ACTION_CONFIRM),
                {
                    Toolbox.showLoadingDialog(this)

                    val storage = Ralbetia.serverService.storage
                    storage?.removeCurrentServer()

                    Ralbetia.serverService.setDefaultClient()
                    this.fetchAppParameters()
                },
                {
                    Toolbox.showLoadingDialog(this)

                    Ralbetia.serverService.loadStoredServer()
                    this.fetchAppParameters()
                })
    }
}
