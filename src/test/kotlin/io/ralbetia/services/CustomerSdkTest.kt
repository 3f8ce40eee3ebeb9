/*
 * Calls the SDK directly, with no screens, the way the app sets it up, against AppRun.server.
 * await blocks until an SDK call reaches its success callback and returns the value passed to it;
 * awaitError returns the failure text, code first. Before each test the SDK is pointed at the
 * server, loads the stored server and fetches parameters, so the territory list is ready. signUp
 * answers the captcha with the answer AppRun.server gives for its id, so it gets past the captcha
 * check.
 */
package io.ralbetia.services

import io.ralbetia.api.await
import io.ralbetia.api.awaitError
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCaptcha
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.backend.PPosition
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.models.frontend.server.PCustomServer
import io.ralbetia.padamvx.AppRun
import io.ralbetia.utils.getHashMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The SDK's customer calls as the app makes them (App's initWith, the stored server), against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class CustomerSdkTest {

    private val login get() = Ralbetia.loginService

    @Before
    fun onTheReplacement() {
        AppRun.pointAtServer()
        Ralbetia.serverService.loadStoredServer()
        await<Unit> { ok, ko -> ParametersManager.fetch(null, { ok(Unit) }, ko) }
    }

    private fun signUp(email: String) {
        val captcha = await<PCaptcha> { ok, ko -> Ralbetia.captchaApi.getCaptcha(ok, ko) }
        captcha.answer = AppRun.server.captchaAnswer(captcha.captchaId)!!
        // The error callback's third argument is dropped, and only message and code go to ko.
        await<Any> { ok, ko -> login.signUp(email, "password1", "password1", "Ann", "Lee", "+33611111111", false, captcha, null, ok) { m, c, _ -> ko(m, c) } }
    }

    @Test
    fun signUpThenSignInReadsTheProfileAndAWrongPasswordGetsItsText() {
        signUp("ann.lee@example.test")
        // Ends the session so that the sign-in calls below start logged out.
        login.logOut(true)
        // A wrong password fails with status 400 and the server's text, joined as "code message".
        assertEquals("400 Wrong email or password.",
            awaitError { ok, ko -> login.signIn("ann.lee@example.test", "wrong-password", ok) { m, c, _ -> ko(m, c) } })
        await<Any> { ok, ko -> login.signIn("ann.lee@example.test", "password1", ok) { m, c, _ -> ko(m, c) } }
        assertEquals("ann.lee@example.test", (Ralbetia.user as PCustomer).email)
        // Signing in sets the first territory, valmont, as current.
        assertEquals("valmont", ParametersManager.currentTerritoryParams.territoryKey)
    }

    @Test
    fun parametersAndATerritoryAreRead() {
        // The fetch in onTheReplacement listed both territories, in this order.
        assertEquals(listOf("valmont", "bourg-neuf"), ParametersManager.getTerritoryParameters().map { it.territoryKey })
        assertEquals("bourg-neuf", await<String> { ok, ko -> Ralbetia.api.getTerritoryParameters("bourg-neuf", { ok(it.territoryKey) }, ko) })
    }

    @Test
    fun aBookedPropositionIsListedNextThenCancelled() {
        signUp("bob.ride@example.test")
        val search = Ralbetia.bookingSearchService
        search.cleanData()
        search.setDeparture(45.76, 4.84)
        search.setDestination(45.762, 4.845)
        search.setRequestType(RequestType.DATE)
        // Departure is tomorrow at 10:00 in the device's local time.
        search.setDates(listOf(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1); set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0) }.time))
        await<Any?> { ok, ko -> search.searchRequest(ok, ko) }
        // One dated search gives exactly one response, and single fails otherwise.
        val response = search.search.responses.single()
        assertTrue(response.propositions.isNotEmpty())

        val booking = await<PBooking> { ok, ko ->
            Ralbetia.api.validateBooking(response.bookingInfo!!.id, response.propositions.first().id, SimplePaymentParams.onboard, null, null, { b, _ -> ok(b) }, ko) }
        // A function rather than a value, so each call asks the server again; only page 0 is read.
        val next = { await<List<Int>> { ok, ko -> Ralbetia.api.getNextBookings(0, { l -> ok(l.map { it.id }) }, ko) } }
        assertTrue(booking.id in next())
        // Once cancelled, the booking moves from the next list to the cancelled list.
        await<Any> { ok, ko -> Ralbetia.api.cancelBooking(booking.id, { b, _ -> ok(b) }, ko) }
        assertTrue(booking.id !in next())
        assertTrue(booking.id in await<List<Int>> { ok, ko -> Ralbetia.api.getCancelledBookings(0, { l -> ok(l.map { it.id }) }, ko) })
    }

    @Test
    fun anAutocompleteGivesAddresses() {
        // The autocomplete error callback gives only a message, so -1 stands in as its code.
        val found = await<List<PPosition>> { ok, ko -> Ralbetia.googleAPI.performAutocomplete("gare valmont", ok) { ko(it, -1) } }
        assertEquals(listOf("1 place de la Gare, Valmont, France"), found.map { it.address })
    }

    @Test
    fun aServerSwitchKeepsTheStoredTokens() {
        Ralbetia.token = "token-of-local"
        // Switching points the SDK at another server. The token of the server it left stays stored
        // under that server's URL, so it is still found there afterwards.
        Ralbetia.serverService.set(PCustomServer("other", "http://127.0.0.1:9"))
        val stored = AppRun.app.getSharedPreferences("io.ralbetia.padamvx.UserPreferences", 0).getHashMap("TOKEN_DICTIONARY")
        assertEquals("token-of-local", stored!![AppRun.server.url])
    }
}
