/*
 * Brings a customer to the payment of a ride through the SDK and the app. await turns the SDK's
 * callback calls into direct results by running the loop until the callback has fired.
 * signUpAndStart resets the SDK's search and territory, signs up through captcha and phone
 * validation using answers read from the stub server, then launches the app again. openPayment
 * runs a search for tomorrow at 10:00 and hands the first proposition to the booking brick. The
 * remaining helpers click by text, select a payment mode, pay, and read the showing dialog's
 * texts.
 */
package io.ralbetia.padamvx.payment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PCaptcha
import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.navigation.bricks.Bricks
import org.robolectric.shadows.ShadowDialog

/** A signed-up customer reaching the payment of a ride, as the app sends it through its booking brick. */
object PayFlow {
    /**
     * Runs call with a callback that stores its value, then runs the app until it is stored, for
     * up to 20000 ms. The NONE sentinel tells "not called yet" apart from a callback that
     * delivered null.
     */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        var result: Any? = NONE
        call { result = it }
        AppRun.runUntil(20000) { result !== NONE }
        @Suppress("UNCHECKED_CAST") return result as T
    }
    /**
     * Compared by identity only, so no result can equal it.
     */
    private val NONE = Any()

    /** Signs up through the SDK (captcha, phone code), then starts the app again: the main page. */
    private var accounts = 0
    /**
     * accounts counts calls within this JVM, so each call gets its own suffix: the third call uses
     * ana3 and a phone ending in 3.
     */
    fun signUpAndStart() {
        accounts++
        val email = "ana$accounts@pay.test"; val phone = "+3367070707$accounts" // no other test's number
        Ralbetia.bookingSearchService.cleanData() // the SDK object outlives the previous test's app
        io.ralbetia.managers.parameters.ParametersManager.setCurrentTerritoryParams("valmont") // and its territory choice
        AppRun.launch()
        val captcha = await<PCaptcha> { ok -> Ralbetia.captchaApi.getCaptcha(ok) { e, _ -> error(e) } }
        // The captcha's answer is read from the stub server by the captcha's id.
        captcha.answer = AppRun.server.captchaAnswer(captcha.captchaId)!!
        await<Any> { ok -> Ralbetia.loginService.signUp(email, "Passw0rd!x", "Passw0rd!x", "Ana", "Bell", phone, false, captcha,
            success = ok, failure = { m, _, _ -> error(m) }) }
        await<Any> { ok -> Ralbetia.api.getPhoneNumberValidationCode(phone, ok) { e, _ -> error(e) } }
        // The validation code is taken from the stub server for that phone.
        await<Any> { ok -> Ralbetia.api.validatePhoneNumber(phone, AppRun.server.phoneCodeFor(phone)!!, { _, _ -> ok(Unit) }) { e, _ -> error(e) } }
        // Launching again lets the app start with the account that is now validated.
        AppRun.launch()
    }

    /**
     * Each array holds the departure latitude and longitude, then the destination latitude and
     * longitude, read as trip[0] to trip[3].
     */
    val VALMONT = doubleArrayOf(45.7600, 4.8400, 45.7800, 4.8450)
    val BOURG_NEUF = doubleArrayOf(45.9000, 4.7000, 45.9100, 4.7150)

    /**
     * Searches a ride for tomorrow 10:00 through the SDK and has the booking brick open its first
     * proposition; [follow] starts the screen it opens (else it is left in the started intents).
     */
    fun openPayment(seats: Int = 1, search: Boolean = true, trip: DoubleArray = VALMONT, follow: Boolean = true): PDRTProposition {
        val s = Ralbetia.bookingSearchService
        // With search false, the SDK's previous search response is reused.
        if (search) {
            s.setRequestedSeats(seats)
            s.setDeparture(trip[0], trip[1]); s.setDestination(trip[2], trip[3])
            s.setRequestType(io.ralbetia.services.RequestType.DATE)
            // Tomorrow at 10:00 local time; the seconds are left as they are.
            s.setDates(listOf(java.util.Calendar.getInstance().apply { add(java.util.Calendar.DATE, 1); set(java.util.Calendar.HOUR_OF_DAY, 10); set(java.util.Calendar.MINUTE, 0) }.time))
            await<Any> { ok -> s.searchRequest({ ok(Unit) }) { e, _ -> error(e) } }
        }
        val response = s.getSelectedSearchResponse()
        // The cast throws ClassCastException if the first proposition is not a PDRTProposition.
        val proposition = response.propositions.first() as PDRTProposition
        // The brick starts from AppRun.current, which must not be null.
        Bricks.bookingValidation.selectNode(AppRun.current!!, hashMapOf(
            "extra-booking-id" to response.bookingInfo!!.id, "extra-propositions-list" to arrayListOf(proposition)))
        if (follow) AppRun.follow()
        return proposition
    }

    /** Presses the clickable view that holds [text] (a row, a button). */
    fun click(text: String, root: View = AppRun.current!!.window.decorView) {
        // Finds the first visible TextView, depth first, whose text is exactly text. The error
        // lists the texts found, to show what was there instead.
        var v: View? = find(root) { it is TextView && it.visibility == View.VISIBLE && it.text.toString() == text }
            ?: error("No '$text' in ${AppRun.texts(root)}")
        // Climbs the parents until one has a click listener; if none has, v!! throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        AppRun.runUntil(1500)
    }

    /** Presses the payment mode at [position] in the list of modes (full or small). */
    fun selectMode(position: Int) {
        val list = AppRun.find<androidx.recyclerview.widget.RecyclerView>(io.ralbetia.padamvx.R.id.recycler_payment_mode)
        // findViewHolderForAdapterPosition returns null for rows not laid out, hence the wait
        // before it.
        AppRun.runUntil(500)
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(io.ralbetia.padamvx.R.id.view_content).performClick()
        AppRun.runUntil(1000)
    }

    /**
     * Waits up to 2000 ms for a dialog to show after the pay button.
     */
    fun pay() { AppRun.find<View>(io.ralbetia.padamvx.R.id.btn_pay).performClick(); AppRun.runUntil(2000) { dialogTexts().isNotEmpty() } }

    /**
     * Pre-order depth-first search that returns v itself when it matches.
     */
    fun find(v: View, test: (View) -> Boolean): View? = if (test(v)) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it), test) }.firstOrNull() }

    /**
     * Only a dialog that is still showing counts, so a dismissed one gives an empty list.
     */
    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { AppRun.texts(it.window!!.decorView) } ?: emptyList()

    fun show(label: String) {
        println("=== $label: ${AppRun.current?.javaClass?.simpleName}\n  " + AppRun.texts().joinToString("\n  "))
        dialogTexts().takeIf { it.isNotEmpty() }?.let { println("  [dialog] " + it.joinToString(" | ")) }
    }
}
