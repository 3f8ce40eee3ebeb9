/*
 * Keeps the list of selectable servers and the currently active server for the app, backed by a
 * private SharedPreferences file. Client servers are read once at construction from the raw
 * flavors resource and are all tagged with the environment passed in. Custom servers are loaded
 * from preferences and written back to them whenever the list property is reassigned. The active
 * server is stored as Gson JSON and read back by hand into either a client or a custom server.
 */
package io.ralbetia.padamvx.environment

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.ralbetia.interfaces.PServerStorage
import io.ralbetia.managers.log.Logger
import io.ralbetia.models.frontend.server.PClientServer
import io.ralbetia.models.frontend.server.PCustomServer
import io.ralbetia.models.frontend.server.PServer
import io.ralbetia.padamvx.R
import io.ralbetia.utils.copyAndAdd
import io.ralbetia.utils.copyAndRemove
import org.json.JSONException
import org.json.JSONObject

class AppServerStorage(
        private val context: Context,
        private val appEnvironment: PClientServer.Environment
    ) : PServerStorage {

    companion object {
        private const val PREFS_SERVERS_FILENAME = "io.ralbetia.padamvx.ServersPreferences"
        private const val CUSTOM_SERVERS = "custom-servers"
        private const val ACTIVE_SERVER = "active-server"
    }

    /**
     * Declared before the server lists because property initializers run in order and the custom
     * list reads from these preferences.
     */
    private val mServersPrefs: SharedPreferences = context.getSharedPreferences(PREFS_SERVERS_FILENAME, Context.MODE_PRIVATE)
    private var mClientServerList: ArrayList<PClientServer> = getClientServersList()
    /**
     * The setter persists on every assignment, so changes must replace the list rather than mutate
     * it in place to be saved.
     */
    private var mCustomServerList: ArrayList<PCustomServer> = getCustomServersListFromStorage()
        set(value) {
            field = value
            saveServers()
        }


    /**
     * Rebuilt on each read, with client servers first and custom ones after them.
     */
    override val servers: ArrayList<PServer> get() = getServersList()

    override fun remove(server: PServer) {
        mCustomServerList = mCustomServerList.copyAndRemove(server as PCustomServer)
    }

    override fun store(server: PServer) {
        if (server is PCustomServer) {
            mCustomServerList = mCustomServerList.copyAndAdd(server)
        }
    }

    override fun storeCurrentServer(server: PServer) {
        val s = Gson().toJson(server)
        // commit writes synchronously, so the value is on disk when this returns.
        mServersPrefs.edit().putString(ACTIVE_SERVER, s).commit()
    }

    override fun removeCurrentServer() {
        mServersPrefs.edit().remove(ACTIVE_SERVER).commit()
    }

    override fun loadCurrentServer(): PServer? = mServersPrefs.all[ACTIVE_SERVER]?.let {
        val obj = JSONObject(it as String)
        val name = obj.getString("name")
        // An "environment" key marks a serialized client server, whose address is read from
        // "domain"; without it the object is treated as a custom server and read from "url".
        if (obj.has("environment")) {
            val url = obj.getString("domain")
            val envString = obj.getString("environment")
            // An unrecognised environment name falls back to DEBUG.
            var environment = PClientServer.Environment.DEBUG;
            when (envString) {
                "PRODUCTION" -> environment = PClientServer.Environment.PRODUCTION
                "DEBUG" -> environment = PClientServer.Environment.DEBUG
                "TRAINING" -> environment = PClientServer.Environment.TRAINING
            }
            PClientServer(name, url, environment)
        } else {
            val url = obj.getString("url")
            PCustomServer(name, url)

        }
    }


    private fun saveServers() {
        // Removing the key on an empty list lets the loader return an empty list without parsing.
        if (mCustomServerList.isEmpty()) {
            mServersPrefs.edit().remove(CUSTOM_SERVERS).commit()
        } else {
            val json = Gson().toJson(mCustomServerList)
            mServersPrefs.edit().putString(CUSTOM_SERVERS, json).commit()
        }
    }

    private fun getServersList(): ArrayList<PServer> {
        return ArrayList<PServer>().apply {
            addAll(mClientServerList)
            addAll(mCustomServerList)
        }
    }

    private fun getClientServersList(): ArrayList<PClientServer> {
        val obj = JSONObject(getFlavorFile())
        return ArrayList<PClientServer>().apply {
            // Each top-level key is one flavor; a flavor whose BRAND or HOST_NAME path is missing
            // is logged and skipped, so the others still load.
            obj.keys().forEach {
                try {
                    val flavorObj = obj.getJSONObject(it)
                    val flavorJson = flavorObj.getJSONObject("buildConfigFields").getJSONObject("stringValues")
                    val name = flavorJson.getString("BRAND")
                    val domain = flavorJson.getString("HOST_NAME")

                    add(PClientServer(name, domain, appEnvironment))
                } catch (e: JSONException) {
                    Logger.e("", "can't parse flavors file")
                }
            }
        }

    }

    private fun getCustomServersListFromStorage(): ArrayList<PCustomServer> {
        val customServerListJson = mServersPrefs.getString(CUSTOM_SERVERS, null)
                ?: return ArrayList()

        val type = object : TypeToken<ArrayList<PCustomServer>>() {}.type

        return Gson().fromJson(customServerListJson, type)

    }

    private fun getFlavorFile(): String {
        return context.resources.openRawResource(R.raw.flavors).bufferedReader().use { it.readText() }
    }
}
