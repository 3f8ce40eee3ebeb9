package io.ralbetia.padamvx

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.ralbetia.api.map.OsrmAPI
import io.ralbetia.models.frontend.server.PCustomServer
import io.ralbetia.padamvx.environment.AppEnvironment
import io.ralbetia.padamvx.environment.AppServerStorage
import io.ralbetia.utils.CaptchaApi
import io.ralbetia.utils.GoogleAPI
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer

/**
 * Runs the app as its host does, under Robolectric: the backend replacement on this machine, the
 * app's stored custom server pointing at it (as the server settings screen stores it), the
 * launcher activity, then each activity that the app itself starts.
 */
object AppRun {
    val server: BackendServer by lazy { BackendServer.start() }
    val app get() = RuntimeEnvironment.getApplication()
    var current: Activity? = null
    /** The SDK's services hold the PAPIManager of their first use weakly; each test's App makes a new one, so all are kept, as the app's one process keeps its one. */
    private val apis = ArrayList<Any>()

    fun pointAtServer() {
        apis += io.ralbetia.core.Ralbetia.api
        GoogleAPI.rootPath = server.googleBaseUrl
        OsrmAPI.OSRM_API_ROOT_PATH = server.osrmBaseUrl
        CaptchaApi.rootPath = "${server.url}/captcha/api/"
        AppServerStorage(app, AppEnvironment.DEBUG.getServerEnvironment())
            .storeCurrentServer(PCustomServer("local", server.url))
    }

    /** Lets the main looper and the backend calls run until [done] holds or the time is out. */
    fun runUntil(timeoutMs: Long = 8000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Starts the launcher activity, answers the stored-server question, follows the activities started. */
    fun launch(): Activity {
        pointAtServer()
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog()?.findViewById<View>(io.ralbetia.R.id.btn_negative)?.performClick()
        return follow()
    }

    fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get().also { current = it }
    }

    /** Starts each activity that the current one starts, until none comes within the time. */
    fun follow(timeoutMs: Long = 8000): Activity {
        while (true) {
            var next: Intent? = null
            runUntil(timeoutMs) { next = shadowOf(app).nextStartedActivity; next != null }
            val intent = next ?: return current!!
            start(intent)
        }
    }

    fun texts(view: View = current!!.window.decorView): List<String> =
        if (view.visibility != View.VISIBLE) emptyList()
        else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()

    fun <T : View> find(id: Int): T = current!!.findViewById(id)
}
