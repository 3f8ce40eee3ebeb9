/*
 * Drives one server row: a header with name and URL that expands a content block, an environment
 * spinner for client servers, and test, switch-on and delete buttons. Holders are recycled, so
 * bindView resets the header and buttons on every bind and reattaches each click listener to the
 * newly bound server. The test button calls the zone API, and its callbacks move the row between
 * the testing, available and not-available states. Switch-on is enabled only after a successful
 * test. For client servers, the spinner selection fills the environment, type and url fields that
 * the row shows and that initNewServer reads.
 */
package io.ralbetia.padamvx.server_settings

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.frontend.server.PClientServer
import io.ralbetia.models.frontend.server.PCustomServer
import io.ralbetia.models.frontend.server.PServer
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.padamvx.R
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable

class ServerSettingsViewHolder(val container: View, val listener: ServerActionsDelegate) : RecyclerView.ViewHolder(container) {

    /**
     * Set only when a client server is bound; it is read when the environment URL is built.
     */
    private lateinit var domain: String
    /**
     * Assigned only in the spinner's selection callback, so building a client server in
     * initNewServer needs a selection to have been reported first.
     */
    private lateinit var environment: PClientServer.Environment
    private lateinit var type: String
    private lateinit var url: String
    /**
     * Backs the spinner adapter; selection positions index into this list.
     */
    private val environmentList = ArrayList<PClientServer.Environment>()
    private val headerView = container.findViewById<ConstraintLayout>(R.id.block_server_settings_header)
    private val mActiveLabel = container.findViewById<TextView>(R.id.tv_active_label)
    private val mTitle = headerView.findViewById<TextView>(R.id.tv_server_title)
    private val mTextUrl = container.findViewById<TextView>(R.id.tv_server_url)
    private val mLoggedIn = container.findViewById<ImageView>(R.id.imageView_user_logged)
    private val contentView = container.findViewById<ConstraintLayout>(R.id.block_server_content)
    private val environmentView = container.findViewById<ConstraintLayout>(R.id.block_environment)
    private val mSpinnerEnvironment = container.findViewById<Spinner>(R.id.spinner_server_environment)
    private val mBtnDelete = container.findViewById<ImageView>(R.id.ic_delete)
    private val mBtnTest = container.findViewById<PUIButtonPrimary>(R.id.btn_server_test)
    private val mBtnSwitchOn = container.findViewById<PUIButtonPrimary>(R.id.btn_server_switch_on)

    /**
     * Builds a fresh server of the same kind as the bound one. A client server gets the
     * environment chosen in the spinner in place of its own.
     */
    private fun initNewServer(server: PServer) : PServer {
        return when(server) {
            is PClientServer -> PClientServer(server.name, server.domain, environment)
            is PCustomServer -> PCustomServer(server.name, server.url)
            else -> null
        }!!
    }

    fun bindView(server: PServer) {
        bindHeader(server)
        bindContent(server)
    }

    private fun bindHeader(server: PServer) {
        if(server is PClientServer) domain = server.domain
        mTitle.text = server.name
        mTextUrl.text = server.URL
        // Every bind starts collapsed, so a recycled holder does not keep a previous row expanded.
        hideContentView()
        manageOnClickHeaderView()
    }

    private fun bindContent(server: PServer) {
        if(server is PClientServer) initClientServerView()
        else if(server is PCustomServer) initCustomServerView(server)
        // Runs after the type-specific setup and resets test to enabled and switch-on to disabled.
        initServerButtonsDefaultiew()
        manageOnClickServerButtons(server)
    }

    private fun initClientServerView() {
        initSpinnerEnvironment()
        hideDeleteButton()
    }

    private fun initCustomServerView(customServer: PCustomServer) {
        hideSpinnerEnvironment()
        // Servers are matched by name here. Only a custom server that is not the current one gets
        // the delete button.
        if(customServer.name == Ralbetia.serverService.currentServer.name) initCurrentServerButtonsView()
        else enableDeleteMode(customServer)
    }

    fun showActiveMode() {
        mActiveLabel.visibility = View.VISIBLE
        mLoggedIn.visibility = View.VISIBLE
    }

    fun hideActiveMode() {
        mActiveLabel.visibility = View.GONE
        mLoggedIn.visibility = View.GONE
    }

    private fun showContentView() {
        contentView.visibility = View.VISIBLE
        mTextUrl.visibility = View.VISIBLE
    }

    private fun hideContentView() {
        contentView.visibility = View.GONE
        mTextUrl.visibility = View.GONE
    }

    private fun showSpinnerEnvironment() {
        environmentView.visibility = View.VISIBLE
    }

    private fun hideSpinnerEnvironment() {
        environmentView.visibility = View.GONE
    }

    private fun initSpinnerEnvironment() {
        showSpinnerEnvironment()
        // Clears and then re-adds every environment, so across rebinds the list holds each one
        // once in declared order; position 0 is the first declared environment.
        environmentList.removeAll(PClientServer.Environment.values())
        for (environment in PClientServer.Environment.values()) environmentList.add(environment)
        val adapter = ArrayAdapter(container.context, R.layout.ralbetia_spinner_text, environmentList)
        mSpinnerEnvironment.adapter = adapter
        mSpinnerEnvironment.setSelection(0)
        // The listener reads positions from environmentList, so that list and the adapter must
        // keep the same order.
        manageOnEnvironmentSelected()
    }

    private fun initCurrentServerButtonsView() {
        disableTestButton()
        disableSwitchOnButton()
        hideDeleteButton()
        // Test is disabled and relabelled to mark the current server, and delete is hidden so it
        // cannot be removed.
        mBtnTest.text = "Current"
    }

    private fun initServerButtonsDefaultiew() {
        initTestButtonDefaultView()
        initSwitchOnButtonDefaultView()
    }

    private fun initSwitchOnButtonDefaultView() {
        mBtnSwitchOn.text = "SWITCH ON"
        // Switch-on stays disabled until initServerAvailableView enables it after a successful
        // test.
        disableSwitchOnButton()
    }

    private fun initTestButtonDefaultView() {
        mBtnTest.text = "TEST"
        enableTestButton()
    }

    private fun enableTestButton() {
            mBtnTest.enable()
            mBtnTest.backgroundTintList = ContextCompat.getColorStateList(container.context, R.color.colorPrimary)
    }

    private fun disableTestButton() {
            mBtnTest.disable()
            mBtnTest.backgroundTintList = ContextCompat.getColorStateList(container.context, R.color.colorSuccessDialog)
    }

    private fun enableSwitchOnButton() {
        mBtnSwitchOn.enable()
        mBtnSwitchOn.backgroundTintList = ContextCompat.getColorStateList(container.context, R.color.colorSuccessDialog)
    }

    private fun disableSwitchOnButton() {
        mBtnSwitchOn.disable()
        mBtnSwitchOn.backgroundTintList = ContextCompat.getColorStateList(container.context, R.color.colorGrayExtraLight)
    }

    fun initServerAvailableView() {
        // Called from the test success callback. Test is disabled so the result stays shown, and
        // switch-on becomes usable.
        mBtnTest.text = "\u2713 AVAILABLE"
        disableTestButton()
        enableSwitchOnButton()
    }

    fun initServerNotAvailableView() {
        mBtnTest.text = "x TEST AGAIN"
        enableTestButton()
        disableSwitchOnButton()
        // Applied after enableTestButton so the warning tint overrides its primary colour.
        mBtnTest.backgroundTintList = ContextCompat.getColorStateList(container.context, R.color.colorWarningDark)
    }

    private fun initServerTestingView() {
        mBtnTest.text = "TESTING..."
        disableTestButton()
        // Replaces the success tint set by disableTestButton with the primary colour while the
        // test is running.
        mBtnTest.backgroundTintList = ContextCompat.getColorStateList(container.context, R.color.colorPrimary)
    }

    private fun enableDeleteMode(customServer: PCustomServer) {
        showDeleteButton()
        manageOnClickDeleteButton(customServer)
    }

    private fun showDeleteButton() {
        mBtnDelete.visibility = View.VISIBLE
    }

    private fun hideDeleteButton() {
        mBtnDelete.visibility = View.GONE
    }

    private fun manageOnClickHeaderView() {
        headerView.setOnClickListener {
            // Collapses only when both views are visible. If just one of them is visible, a click
            // shows both.
            if(contentView.visibility == View.VISIBLE && mTextUrl.visibility == View.VISIBLE) hideContentView()
            else showContentView()
        }
    }

    private fun manageOnEnvironmentSelected() {
        mSpinnerEnvironment.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                environment = environmentList[position]
                type = environment.value
                // Puts the environment value as a subdomain in front of the client domain, over
                // https.
                url = "https://$type.$domain"
                mTextUrl.text = url
                // Here the row counts as current when the full URL, including the environment,
                // equals the current server's URL.
                if(Ralbetia.serverService.currentServer.URL == url) initCurrentServerButtonsView()
                else initServerButtonsDefaultiew()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun manageOnClickServerButtons(server: PServer) {
        manageOnClickTestButton(server)
        manageOnClickSwitchOnButton(server)
    }

    private fun manageOnClickTestButton(serverToTest: PServer) {
        mBtnTest.setOnClickListener {
            initServerTestingView()
            // Tests a freshly built copy, so a client server is tested with the selected
            // environment. On success switch-on is enabled; on any failure test offers a retry.
            Ralbetia.api.getServiceZone(
                initNewServer(serverToTest),
                { initServerAvailableView() },
                { _, _ -> initServerNotAvailableView() }
            )
        }
    }

    private fun manageOnClickSwitchOnButton(serverToSet: PServer) {
        mBtnSwitchOn.setOnClickListener {
            // The delegate receives a newly built server, with the spinner's environment for
            // client servers, not the bound instance.
            listener.onClickSwitchOnServer(initNewServer(serverToSet))
        }
    }

    private fun manageOnClickDeleteButton(serverToDelete: PCustomServer) {
        mBtnDelete.setOnClickListener {
            // The bound custom server itself is passed to the delegate for removal.
            listener.onClickDeleteServer(serverToDelete)
        }
    }
}
