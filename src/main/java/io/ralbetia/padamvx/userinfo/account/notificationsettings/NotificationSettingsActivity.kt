/*
 * Shows three notification switches and keeps them in step with two sources: the service and
 * general-announcement values come from POneSignalManager, and the promotion value comes from the
 * current customer's optInMarket. onCreate builds the UserSetting list once. Every onResume writes
 * fresh values into it through setEnableParam and rebuilds the RecyclerView around the same list.
 * A switch change reaches onCheckChanged, which routes by the view's tag: promotions go to the
 * login service's updateUser, and the other two go back to POneSignalManager.
 */
package io.ralbetia.padamvx.userinfo.account.notificationsettings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewDescription
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.POneSignalManager
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.utils.PDividerItemDecorator
import io.ralbetia.padamvx.utils.usersettings.SettingType
import io.ralbetia.padamvx.utils.usersettings.UserSetting
import io.ralbetia.padamvx.utils.usersettings.interfaces.SwitchSettingDelegate
import io.ralbetia.padamvx.utils.views.settings.SwitchSettingsAdapter
import io.ralbetia.utils.Toolbox
import org.json.JSONObject

class NotificationSettingsActivity : ActivityNode(), SwitchSettingDelegate {

    override val name: String = "Activity_NOTIFICATION_SETTINGS"
    /**
     * Handed to SwitchSettingsAdapter, so changing an entry's isEnabled and then notifying the
     * adapter is how the switches are redrawn. It is set in onCreate, so it is ready before
     * onResume reads it.
     */
    private lateinit var mSettingsList: ArrayList<UserSetting>

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification_settings)
        mSettingsList = initSettingsList()
    }

    override fun onResume() {
        super.onResume()
        // Both loaders run before initView. Any refresh that happens before initView finds no
        // adapter and does nothing; initView then builds the adapter from the already-updated
        // list.
        getOneSignalNotificationSettings()
        getPromotionsSetting()
        initView()
    }

    private fun getPromotionsSetting() {
        // The signed-in user must be a PCustomer; any other type makes this cast throw.
        val user = (Ralbetia.user as PCustomer)
        setEnableParam("PromotionNotifications", user.optInMarket)
        refreshSettingsView()
    }

    private fun getOneSignalNotificationSettings() {
        // The loading dialog stays up until the callback fires, and it is dismissed there before
        // the two values are applied.
        val loadingDialog = Toolbox.showLoadingDialog(this)
        POneSignalManager.getUserNotificationSettings { service_notification: Boolean, general_notification: Boolean ->
            loadingDialog.dismiss()
            setEnableParam("ServiceNotifications", service_notification)
            setEnableParam("GeneralAnnouncementsNotifications", general_notification)
            refreshSettingsView()
        }
    }

    //setting if the button needs to be checked or not
    fun setEnableParam(settingsKey: String, enable: Boolean) {
        // Every entry whose tag equals the key is updated. An unknown key changes nothing, and
        // this method never redraws on its own, so callers follow it with refreshSettingsView.
        for (setting in mSettingsList) {
            if(settingsKey == setting.tag){
                setting.isEnabled = enable
            }
        }
    }

    fun refreshSettingsView(){
        val adapter = findViewById<RecyclerView>(R.id.recyclerView_settings).adapter
        // The safe call covers the case where initSettingsView has not yet attached an adapter.
        adapter?.notifyDataSetChanged()
    }

    private fun initView(){
        initNotificationSettingPageTitle()
        initNotificationSettingsBlock()
        initSettingsView()
    }

    private fun initNotificationSettingPageTitle(){
        findViewById<PUITextviewTitlePage>(R.id.tv_notifications_settings_title).text = getString(R.string.PAGE_TITLE_MANAGE_NOTIFICATIONS)
    }

    private fun initNotificationSettingsBlock(){
        initNotificationSettingsBlockTitle()
        initNotificationBlockDescription()
    }

    private fun initNotificationSettingsBlockTitle(){
        val title = findViewById<TextView>(R.id.tv_block_notification_settings_title)
        title.text = getString(R.string.LABEL_MANAGE_NOTIF)
    }

    private fun initNotificationBlockDescription(){
        val description = findViewById<PUITextviewDescription>(R.id.tv_notification_settings_description)
        description.text = getString(R.string.TEXT_MANAGE_NOTIF_INFO)

    }

    //init the list of different options in the notif screen
    private fun initSettingsList(): ArrayList<UserSetting> {
        // All three start unchecked until the loaders in onResume fill in real values. Rows appear
        // in add order (general, service, promotions), not in construction order.
        val list = ArrayList<UserSetting>()

        val serviceSetting = UserSetting("ServiceNotifications", SettingType.SWITCH, getString(R.string.LABEL_BUS_REMINDER), false)
        val generalSetting = UserSetting("GeneralAnnouncementsNotifications", SettingType.SWITCH, getString(R.string.LABEL_GENERAL_ANNOUNCEMENTS), false)
        val promotionSetting = UserSetting("PromotionNotifications", SettingType.SWITCH, getString(R.string.LABEL_PROMOTIONS), false)

        list.add(generalSetting)
        list.add(serviceSetting)
        list.add(promotionSetting)

        return list
    }

    private fun initSettingsView() {
        // The !! throws if the custom_divider drawable cannot be loaded.
        val divider = ContextCompat.getDrawable(this, R.drawable.custom_divider)!!

        val dividerItemDecoration = PDividerItemDecorator(divider)

        findViewById<RecyclerView>(R.id.recyclerView_settings).layoutManager = LinearLayoutManager(this)
        // A new adapter is set on each resume, bound to mSettingsList.
        findViewById<RecyclerView>(R.id.recyclerView_settings).adapter = SwitchSettingsAdapter(this, this, mSettingsList)
        findViewById<RecyclerView>(R.id.recyclerView_settings).addItemDecoration(dividerItemDecoration)
    }

    private fun updateCustomerOptInSettings(canReceivePromotions: Boolean){
        // First name, last name and email are resent as the customer already has them, so only the
        // opt-in flag differs.
        val customer = Ralbetia.user as PCustomer
        val loadingDialog = Toolbox.showLoadingDialog(this)
        // On success only the dialog is dismissed; the switch already shows the new value. On
        // failure an error dialog is shown and the switch is put back on the value it had.
        Ralbetia.loginService.updateUser(customer.firstName, customer.lastName, customer.email, canReceivePromotions, { loadingDialog.dismiss() },
            { error: String, code: Int, json: JSONObject? ->
                loadingDialog.dismiss()
                // For example, if the user turns promotions on and the update fails, this writes
                // false into the list before the redraw.
                setEnableParam("PromotionNotifications", !canReceivePromotions)
                refreshSettingsView()
                Toolbox.showErrorDialog(this, error, null, getString(R.string.ACTION_OK))
            })
    }

    override fun onCheckChanged(view: View, isChecked: Boolean) {
        // Routes by the switch view's tag, using the same keys as the UserSetting entries; any
        // other tag is ignored.
        if(view.tag == "PromotionNotifications"){
            updateCustomerOptInSettings(isChecked)
        }
        else if (view.tag == "ServiceNotifications" || view.tag == "GeneralAnnouncementsNotifications"){
            // The tag itself is sent as the setting key.
            POneSignalManager.sendNotificationSetting(view.tag.toString(), isChecked)
        }
    }


}
