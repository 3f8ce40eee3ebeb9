/*
 * Runs the whole app inside one Robolectric process. It starts a local backend once, points the
 * SDK's API roots and the app's stored server at it, then starts activities from their intents and
 * runs the main looper until a condition holds. pointAtServer must run before any activity starts,
 * because it resets process-wide SDK state left by earlier tests; launch calls it first. The
 * controllers map and current are shared by start, back, follow, texts and find, so every lookup
 * by view id reads the activity that was started or resumed last.
 */
package io.ralbetia.padamvx

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.ralbetia.api.map.OsrmAPI
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PCaptcha
import io.ralbetia.models.frontend.server.PCustomServer
import io.ralbetia.padamvx.environment.AppEnvironment
import io.ralbetia.padamvx.environment.AppServerStorage
import io.ralbetia.utils.CaptchaApi
import io.ralbetia.utils.GoogleAPI
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer

/**
 * Runs the app as its host does, under Robolectric: the backend replacement on this machine, the
 * app's stored custom server pointing at it (as the server settings screen stores it), the
 * launcher activity, then each activity that the app itself starts.
 */
object AppRun {
    /**
     * Started on first access and reused by every later access through this object.
     */
    val server: BackendServer by lazy { BackendServer.start() }
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * The activity that find and the no-argument texts read. start and back set it, and tests set
     * it by hand when a page they left finishes on its own.
     */
    var current: Activity? = null
    /**
     * Holds each started activity's controller so back can drive that activity's lifecycle.
     * pointAtServer clears it, so back throws for activities from before the last clear.
     */
    private val controllers = HashMap<Activity, ActivityController<out Activity>>()
    /** The SDK's services hold the PAPIManager of their first use weakly; each test's App makes a new one, so all are kept, as the app's one process keeps its one. */
    private val apis = ArrayList<Any>()

    fun pointAtServer() {
        controllers.clear()
        io.ralbetia.managers.parameters.ParametersManager.clearCurrentTerritoryParams() // as a new process: new accounts take the current territory
        // Kept strongly here because the services below get only a weak reference to it.
        apis += io.ralbetia.core.Ralbetia.api
        GoogleAPI.rootPath = server.googleBaseUrl
        OsrmAPI.OSRM_API_ROOT_PATH = server.osrmBaseUrl
        CaptchaApi.rootPath = "${server.url}/captcha/api/"
        AppServerStorage(app, AppEnvironment.DEBUG.getServerEnvironment())
            .storeCurrentServer(PCustomServer("local", server.url))
        keepServicesOnCurrentApi()
        // as a new process: no tutorial queued by an earlier test's screens, whose delayed show was dropped with its looper
        io.ralbetia.core.Ralbetia.tutorialManager.javaClass.getDeclaredField("fancyShowCaseQueue").apply { isAccessible = true }
            .set(io.ralbetia.core.Ralbetia.tutorialManager, me.toptas.fancyshowcase.FancyShowCaseQueue())
    }

    /**
     * The SDK builds its services once per process and they hold the api (and the login storage)
     * weakly, while each test's App makes new ones: point them at this test's, since one process
     * runs many tests.
     */
    private fun keepServicesOnCurrentApi() {
        val r = io.ralbetia.core.Ralbetia
        // One weak reference is shared by the five services and the wallet tool; the strong hold
        // on the api is in apis.
        val api = java.lang.ref.WeakReference(r.api)
        listOf(r.loginService, r.bookingSearchService, r.rideInfoService, r.marketingEventService, r.geoDataService).forEach {
            it.javaClass.getDeclaredField("apiDelegate").apply { isAccessible = true }.set(it, api)
        }
        r.walletTool.API = api
        // The login service gets a fresh weak reference to this test's user preferences, because
        // the one it holds belongs to an earlier App.
        r.loginService.javaClass.getDeclaredField("userStorage").apply { isAccessible = true }
            .set(r.loginService, java.lang.ref.WeakReference(app.getSharedPreferences("io.ralbetia.padamvx.UserPreferences", 0)))
    }

    /** Lets the main looper and the backend calls run until [done] holds or the time is out. */
    fun runUntil(timeoutMs: Long = 8000, done: () -> Boolean = { false }): Boolean {
        // Each pass idles the looper, checks done, then sleeps, so callbacks from other threads
        // can post back. On timeout it returns false instead of failing. With the default done,
        // which never holds, it just runs the looper for the whole timeout as a settle delay.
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
        // If no dialog shows in time, the null-checked calls below skip the click, and launch goes
        // on to follow.
        runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog()?.findViewById<View>(io.ralbetia.R.id.btn_negative)?.performClick()
        return follow()
    }

    /** Starts the activity of [intent], carried through a Parcel as the system carries it. */
    fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // Round-tripping through a Parcel means the activity receives an intent rebuilt from
        // bytes, so its extras must be parcelable.
        val parcel = Parcel.obtain().apply { writeParcelable(intent, 0); setDataPosition(0) }
        val carried = parcel.readParcelable<Intent>(Intent::class.java.classLoader)!!.also { parcel.recycle() }
        // setup creates, starts, resumes and shows the activity. Its controller is recorded for
        // back, and it becomes current.
        return Robolectric.buildActivity(cls, carried).setup().also { controllers[it.get()] = it }.get().also { current = it }
    }

    /** Back on [activity] once the page it opened has closed: paused and resumed, as the system does. */
    fun back(activity: Activity): Activity {
        controllers[activity]!!.pause().resume()
        // Gives the resumed screen half a second of looper time to refresh.
        runUntil(500)
        return activity.also { current = it }
    }

    /** Starts each activity that the current one starts, in the order started, until none comes within the time. */
    fun follow(timeoutMs: Long = 8000): Activity {
        // Each pass drains every intent started so far, and starting them may start more. For
        // example, if the launcher starts A and A starts B, pass one starts A, pass two starts B,
        // and pass three waits the full timeoutMs before returning B. So follow always costs at
        // least one timeout.
        while (true) {
            val started = ArrayList<Intent>()
            // The sequence pulls nextStartedActivity until it returns null, so one pass can
            // collect several intents.
            runUntil(timeoutMs) { generateSequence { shadowOf(app).nextStartedActivity }.toCollection(started); started.isNotEmpty() }
            if (started.isEmpty()) return current!!
            started.asReversed().forEach { start(it) } // Robolectric hands the latest first
        }
    }

    /**
     * Makes an account through the SDK's sign-up on the app's current server (the captcha answered
     * as the backend knows it) and validates its phone when one is given; the user stays signed in.
     */
    fun signUp(email: String, password: String, phone: String = "") {
        // Each backend call is asynchronous, so a local set by its callback is awaited before the
        // next call needs it. The captcha answer comes from the backend replacement, keyed by
        // captcha id.
        var captcha: PCaptcha? = null
        CaptchaApi().getCaptcha({ captcha = it }, { m, _ -> throw AssertionError(m) })
        runUntil { captcha != null }
        captcha!!.answer = server.captchaAnswer(captcha!!.captchaId)!!
        var done = false
        Ralbetia.loginService.signUp(email, password, password, "Ann", "Lee", phone, false, captcha,
            success = { done = true }, failure = { m, _, _ -> throw AssertionError(m) })
        runUntil { done }
        if (phone.isEmpty()) return
        done = false
        // The code is requested first so the backend has one to report through phoneCodeFor.
        Ralbetia.api.getPhoneNumberValidationCode(phone, { done = true }, { m, _ -> throw AssertionError(m) })
        runUntil { done }
        done = false
        Ralbetia.api.validatePhoneNumber(phone, server.phoneCodeFor(phone)!!, { _, _ -> done = true }, { m, _ -> throw AssertionError(m) })
        runUntil { done }
    }

    /**
     * Walks depth first in child order. A hidden view drops its whole subtree, and blank texts are
     * skipped. EditTexts are TextViews, so typed input shows as well.
     */
    fun texts(view: View = current!!.window.decorView): List<String> =
        if (view.visibility != View.VISIBLE) emptyList()
        else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()

    fun <T : View> find(id: Int): T = current!!.findViewById(id)
}
