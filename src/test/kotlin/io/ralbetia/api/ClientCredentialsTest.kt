/*
 * Checks client-credential authentication end to end against the local server from AppRun. The SDK
 * is set up as a kiosk customer with a client id and secret but no user token. A parameters call
 * is made before and after the token expires, and the server's record of issued client tokens must
 * show a new token for the second call. The after hook clears the static id and secret so that
 * later tests in the process start without them.
 */
package io.ralbetia.api

import android.content.Context
import io.ralbetia.core.Ralbetia
import io.ralbetia.core.RalbetiaUserType
import io.ralbetia.models.frontend.server.PClientServer
import io.ralbetia.models.frontend.server.PCustomServer
import io.ralbetia.padamvx.AppRun
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** With no user token, a caller set up with a client id and secret calls with an OAuth2 token, renewed when it expires. */
@RunWith(RobolectricTestRunner::class)
class ClientCredentialsTest {

    /**
     * Ralbetia keeps these values in static state, so leaving them set would carry these
     * credentials into the other tests in the process.
     */
    @After
    fun noClient() {
        Ralbetia.clientID = null
        Ralbetia.clientSecret = null
    }

    @OptIn(ExperimentalStdlibApi::class)
    @Test
    fun callsCarryTheClientTokenAndANewOneOnceItExpires() {
        val server = AppRun.server
        val storage = AppRun.app.getSharedPreferences("kiosk-caller", Context.MODE_PRIVATE)
        // This client's tokens last one second (backend-data.json).
        Ralbetia.initWith(AppRun.app, RalbetiaUserType.CUSTOMER, "valmont-kiosk", "kiosk-secret", null,
            "Valmont", "valmont.test", storage, "1.0", PClientServer.Environment.DEBUG)
        Ralbetia.serverService.set(PCustomServer("local", server.url))
        assertNull(Ralbetia.token)
        // Tokens issued before this test are set aside, so the counts below see only this test's
        // tokens.
        val before = server.clientTokens.keys.toSet()
        // The success callback gives the territories, and their count, 2, comes from the server's
        // data.
        val fetchParameters = { await<Int> { ok, ko -> Ralbetia.api.getParameters({ _, territories -> ok(territories.size) }, ko) } }

        assertEquals(2, fetchParameters())
        // One new token has been issued, and it was used for exactly one call.
        assertEquals(listOf(1), server.clientTokens.filterKeys { it !in before }.values.map { it.calls })
        // Waits past the one-second token lifetime.
        Thread.sleep(1100)
        // The expired token would be refused (401): a new one is fetched first.
        assertEquals(2, fetchParameters())
        // There are now two new tokens with one call each, so the expired one was not used again.
        assertEquals(listOf(1, 1), server.clientTokens.filterKeys { it !in before }.values.map { it.calls })
    }
}
