/*
 * Places a current-server tag view as the only child of a container. The init block removes every
 * existing child of parent before adding the inflated view. initServerName then removes the name
 * tag through hideServerName.
 */
package io.ralbetia.padamvx.utils.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.ralbetia.core.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTag
import io.ralbetia.padamvx.R
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class CurrentServerView(
        private val context: Context,
        parent: ViewGroup) {

    /**
     * Inflated unattached, then added explicitly in init after the parent is cleared.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_current_server, parent, false)

    init {
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    private fun initView() {
        initServerName()
    }

    private fun initServerName() {
        hideServerName()
    }

    private fun showServerName() {
        // Reads the URL of Ralbetia.serverService.currentServer at call time.
        view.findViewById<PUITextviewTag>(R.id.tv_current_server_name).text = Ralbetia.serverService.currentServer.url
        view.findViewById<PUITextviewTag>(R.id.tv_current_server_name).show()
    }

    private fun hideServerName() {
        view.findViewById<PUITextviewTag>(R.id.tv_current_server_name).remove()
    }

}
