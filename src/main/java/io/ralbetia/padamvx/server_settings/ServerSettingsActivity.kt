/*
 * Screen for viewing and managing the backend servers held by Ralbetia.serverService. onCreate
 * builds a subtitle with the server count, a search box that filters the adapter, the current
 * server's URL, a RecyclerView over the server list and an add button. Adding through the dialog,
 * or deleting through the ServerActionsDelegate callback, writes to serverService.storage. It then
 * pushes the fresh server list into the adapter and recomputes the subtitle. Switching sets the
 * chosen server and reloads the app.
 */
package io.ralbetia.padamvx.server_settings

import android.graphics.Color
import android.os.Bundle
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.frontend.server.PCustomServer
import io.ralbetia.models.frontend.server.PServer
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.reloadAppWithNewServer
import io.ralbetia.utils.Toolbox

class ServerSettingsActivity  : ActivityNode(), ServerActionsDelegate {
    override val name: String
        get() = "Activity_SERVER_SETTINGS"

    /**
     * Assigned in initServersRecyclerView. The search listener reads it too, which works because
     * that listener only fires on a text change after initView has finished.
     */
    private lateinit var serverAdapter: ServerSettingsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_server_settings)
        initView()
    }

    private fun initView() {
        initServersNumberSubtitle()
        initSearchView()
        initCurrentServerTitle()
        initServersRecyclerView()
        manageOnClickAddButton()
    }

    private fun initServersNumberSubtitle() {
        // Needs an action bar, since the !! throws otherwise. For example, 3 servers give "3
        // servers", and an empty list gives the fixed message.
        if (Ralbetia.serverService.servers.isEmpty()) {
            supportActionBar!!.subtitle = "There is no servers"
        } else {
            supportActionBar!!.subtitle = "${Ralbetia.serverService.servers.size} servers"
        }
    }

    private fun initSearchView() {
        initSearchViewIcons()
        findViewById<SearchView>(R.id.servers_searchview).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Hands the query to the adapter's Android Filter, which filters asynchronously.
                // Returning false keeps the SearchView's default handling.
                serverAdapter.filter.filter(newText)
                return false
            }

        })
    }

    private fun initSearchViewIcons() {
        // Recolors the magnifier, the close button and the query text inside the AppCompat
        // SearchView to white, reaching them through AppCompat's own view ids.
        findViewById<SearchView>(R.id.servers_searchview).findViewById<ImageView>(R.id.search_mag_icon).setColorFilter(
            Color.WHITE)
        findViewById<SearchView>(R.id.servers_searchview).findViewById<ImageView>(R.id.search_close_btn).setColorFilter(
            Color.WHITE)
        findViewById<SearchView>(R.id.servers_searchview).findViewById<TextView>(R.id.search_src_text)
            .setTextColor(Color.WHITE)
    }

    private fun initCurrentServerTitle() {
        findViewById<TextView>(R.id.tv_current_server).text =
            "Current server : " + Ralbetia.serverService.currentServer.url
    }

    private fun initServersRecyclerView() {
        val context = this
        // The activity is passed as both context and ServerActionsDelegate, so row actions call
        // back into onClickSwitchOnServer and onClickDeleteServer.
        serverAdapter = ServerSettingsAdapter(context, this, Ralbetia.serverService.servers)
        findViewById<RecyclerView>(R.id.recycler_server_settings).removeAllViews()
        findViewById<RecyclerView>(R.id.recycler_server_settings).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler_server_settings).adapter = serverAdapter
    }

    private fun manageOnClickAddButton() {
        val activity = this
        findViewById<FloatingActionButton>(R.id.fab_server_settings_add).setOnClickListener {
            // Validate input before dismiss
            AlertDialog.Builder(activity)
                    .setView(R.layout.dialog_add_server)
                    .setPositiveButton("Add", null)
                    .setNegativeButton("Cancel", null)
                    .show()
                    .let { dialog ->
                        val positiveButton: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        // The dialog's views exist only once show() has run, which is why these
                        // lookups happen in the let block on the shown dialog.
                        val tvServerNameTitle = dialog.findViewById<TextView>(R.id.tv_server_name_title)
                        val tvServerUrlTitle = dialog.findViewById<TextView>(R.id.tv_server_url_title)
                        val editTextServerName = dialog.findViewById<EditText>(R.id.editText_server_name)
                        val editTextServerUrl = dialog.findViewById<EditText>(R.id.editText_server_url)
                        tvServerNameTitle!!.text = "Server name"
                        tvServerUrlTitle!!.text = "Server URL"
                        editTextServerName!!.hint = "ex : Toto"
                        editTextServerUrl!!.setText("https://")
                        // Setting the positive button's listener after show() replaces the
                        // builder's default click handling. The dialog therefore stays open on
                        // invalid input and closes only through the dismiss() call below.
                        positiveButton.setOnClickListener {
                            val inputName: String = editTextServerName.text.toString()
                            val inputUrl: String = editTextServerUrl.text.toString()
                            // Checks run in order and stop at the first failure: empty name, then
                            // the URL against Patterns.WEB_URL, then isExisting. An empty name
                            // with a valid URL shows only the name error.
                            if (inputName.isEmpty()) {
                                editTextServerName.error = "You need to enter a server name !"
                            } else if (!Patterns.WEB_URL.matcher(inputUrl).matches()) {
                                editTextServerUrl.error = "This is not a valid web URL"
                            } else {
                                val customServer = PCustomServer(inputName, inputUrl)
                                if (!Ralbetia.serverService.isExisting(customServer)) {
                                    // With a null storage the store is skipped, yet the list is
                                    // still refreshed and the dialog closed.
                                    Ralbetia.serverService.storage?.store(customServer)
                                    // Refreshes the adapter from serverService.servers and
                                    // recounts the subtitle.
                                    serverAdapter.updateServerList(Ralbetia.serverService.servers)
                                    initServersNumberSubtitle()
                                    dialog.dismiss()
                                } else {
                                    editTextServerName.error =
                                        "A server named $inputName already exist."
                                }

                            }
                        }
                    }
        }
    }

    /**
     * Asks for confirmation, showing the target URL. The trailing lambda passed to the dialog sets
     * the server first and then calls reloadAppWithNewServer.
     */
    override fun onClickSwitchOnServer(serverToSet: PServer) {
        Toolbox.showSimpleCustomDialog(this,
            "Switch on ${serverToSet.url} ?",
            null,
            getString(R.string.ACTION_YES),
            getString(R.string.ACTION_NO)) {
            Ralbetia.serverService.set(serverToSet)
            reloadAppWithNewServer()
        }
    }

    override fun onClickDeleteServer(serverToDelete: PCustomServer) {
        Toolbox.showSimpleCustomDialog(this,
            "Are you sure you want to delete ${serverToDelete.name} ?",
            null,
            getString(R.string.ACTION_YES),
            getString(R.string.ACTION_NO)) {
            // Same refresh sequence as adding: remove from storage, reload the adapter from
            // serverService.servers, then recount the subtitle.
            Ralbetia.serverService.storage?.remove(serverToDelete)
            serverAdapter.updateServerList(Ralbetia.serverService.servers)
            initServersNumberSubtitle()
        }
    }


}
