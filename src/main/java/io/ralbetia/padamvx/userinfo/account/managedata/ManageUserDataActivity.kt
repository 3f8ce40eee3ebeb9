/*
 * Shows the personal-data screen: a page title, a form for the marketing opt-in flag with a save
 * button, and a delete-account entry. The stored opt-in value comes from the launching intent's
 * "extra-hashmap" extra into mUserOptInMarket, and the form is seeded with the same value, so the
 * save button starts disabled. Each form edit comes back through FormularDelegate to re-evaluate
 * the button. A successful update adopts the form value as the stored one, while deletion asks for
 * confirmation, calls the API, then logs out and restarts navigation.
 */
package io.ralbetia.padamvx.userinfo.account.managedata

import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import io.ralbetia.core.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.LocationHistoryManager
import io.ralbetia.padamvx.navigation.startOver
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.userinfo.account.edituserinfo.UserOptInMarketFormular
import io.ralbetia.padamvx.utils.formular.FormularAdapter
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.setUpperBoldText
import kotlinx.android.synthetic.main.activity_manage_user_data.*

class ManageUserDataActivity : ActivityNode(), FormularDelegate {

    override val name = "Activity_EDIT_USER_DATA"
    // Last value known to be saved; manageSaveButtonState compares the form against it to decide
    // whether saving is allowed.
    private var mUserOptInMarket = false

    private lateinit var mUserOptInMarketInfoFormAdapter: FormularAdapter
    lateinit var mUserOptInMarketForm: UserOptInMarketFormular

    companion object {
        private const val EXTRA_USER_OPT_IN_MARKET = "extra-user-opt-in-market"
    }

    override fun formularElementValueDidChange() {
        manageSaveButtonState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_user_data)
        // Must run before initView, because initOptInMarketSaveButton compares the form against
        // mUserOptInMarket.
        initUserOptInMarketData()
        initView()
    }

    private fun initView() {
        initManageUserDataPageTitle()
        initUserOptInMarketView()
        initDeleteAccountView()
    }

    private fun initManageUserDataPageTitle() {
        findViewById<PUITextviewTitlePage>(R.id.tv_manage_user_data_title).text =
            getString(R.string.PAGE_TITLE_PERSONAL_DATA)
    }

    private fun initUserOptInMarketView() {
        initUserOptInMarketTitle()
        setUserInfoFormFromData()
        // The adapter is built from mUserOptInMarketForm, so setUserInfoFormFromData must run
        // first or the lateinit access throws.
        initUserOptInMarketInfoFormView()
        // Runs last because manageSaveButtonState reads both the seeded form and the stored value.
        initOptInMarketSaveButton()
    }

    private fun initUserOptInMarketData() {
        // The cast throws if the extra is missing or not a HashMap, and the Boolean cast on the
        // next line throws if the key is absent.
        val userOptInMarketValue = (intent.getSerializableExtra("extra-hashmap") as HashMap<String, Any>)[EXTRA_USER_OPT_IN_MARKET]
        updateOptInMarketData((userOptInMarketValue as Boolean))
    }

    private fun initUserOptInMarketTitle() {
        tv_user_opt_in_title.text = getString(R.string.ACTION_MANAGE_DATA)
        tv_user_opt_in_title.setUpperBoldText()
    }

    private fun setUserInfoFormFromData() {
        val userOptInMarketValue = (intent.getSerializableExtra("extra-hashmap") as HashMap<String, Any>)[EXTRA_USER_OPT_IN_MARKET] as Boolean

        mUserOptInMarketForm = UserOptInMarketFormular(this)
        setUserOptInMarketInfoForm(userOptInMarketValue)
    }

    private fun initUserOptInMarketInfoFormView() {
        mUserOptInMarketInfoFormAdapter = FormularAdapter(this, mUserOptInMarketForm, this)

        recyclerView_user_opt_in_form.layoutManager = LinearLayoutManager(this)
        recyclerView_user_opt_in_form.adapter = mUserOptInMarketInfoFormAdapter
    }

    private fun setUserOptInMarketInfoForm(userOptInMarket: Boolean) {
        mUserOptInMarketForm.marketOptIn = userOptInMarket
    }

    fun updateOptInMarketData(userOptInMarket: Boolean) {
        mUserOptInMarket = userOptInMarket
    }

    private fun initOptInMarketSaveButton() {
        btn_opt_in_save.text = getString(R.string.ACTION_SAVE)
        manageSaveButtonState()
    }

    fun manageSaveButtonState() {
        // Saving is only possible when the form differs from the stored value
        btn_opt_in_save.isEnabled = mUserOptInMarket != mUserOptInMarketForm.marketOptIn
        // For example, with false stored, toggling the form to true enables the button and
        // attaches the listener; toggling back to false disables it. A disabled button takes no
        // clicks, so the listener left in place does not fire.
        if (btn_opt_in_save.isEnabled) {
            manageOnClickSaveButton()
        }
    }

    private fun manageOnClickSaveButton() {
        btn_opt_in_save.setOnClickListener { updateUserInfo() }
    }

    private fun updateUserInfo() {
        val dialog = Toolbox.showLoadingDialog(this)
        // The three leading arguments are null; only the form's opt-in value is supplied.
        Ralbetia.loginService.updateUser(null, null, null,
            mUserOptInMarketForm.marketOptIn,
            {
                dialog.dismiss()
                PUIKitToolbox.showSuccessTempDialog(this, getString(R.string.FLOW_HELPER_PROFILE_UPDATED))
                // Making the stored value equal to the form value lets the next call disable the
                // button until another edit.
                updateOptInMarketData(mUserOptInMarketForm.marketOptIn)
                manageSaveButtonState()
            },
            { apiError, _, _ ->
                dialog.dismiss()
                val button = getString(R.string.ACTION_OK)
                // On failure the stored value is left unchanged, so the button stays enabled for a
                // retry; if showErrorDialog returns null, no dialog is shown.
                Toolbox.showErrorDialog(this, apiError, null, button)?.show()
            })
    }

    private fun initDeleteAccountView() {
        tv_delete_account.text = getString(R.string.ACTION_DELETE_DATA)
        imageView_delete_account.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_delete_user))
        view_delete_account.setOnClickListener { manageDeleteAccountView() }
    }

    private fun manageDeleteAccountView() {
        PUIKitToolbox.showRalbetiaCustomDialog(
            this,
            getString(R.string.PAGE_TITLE_CONFIRM_DELETE_POPUP),
            getString(R.string.TEXT_CONFIRM_DELETE_POPUP),
            getString(R.string.ACTION_DELETE),
            getString(R.string.ACTION_CANCEL), {
                // The confirmation dialog is closed before the loading dialog appears.
                it.dismiss()
                val dialog = Toolbox.showLoadingDialog(this)
                dialog.show()
                Ralbetia.api.deleteCustomerAccount({
                    dialog.dismiss()
                    // Here `it` is the success callback's own argument, shadowing the confirmation
                    // dialog, and is shown as the success message.
                    PUIKitToolbox.showSuccessTempDialog(this, it)
                    logout()
                }
                ) { apiError, _ ->
                    dialog.dismiss()
                    val button = getString(R.string.ACTION_OK)
                    Toolbox.showErrorDialog(this, apiError, null, button)?.show()
                }
            })
    }

    // Clears location suggestion history and the login session, then restarts navigation through
    // startOver.
    fun logout() {
        LocationHistoryManager.clearSuggestionHistory()
        Ralbetia.loginService.logOut(true)
        startOver()
    }
}
