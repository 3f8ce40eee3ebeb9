/*
 * Checks that Ralbetia keeps its token per server URL. Switching to a second server shows no
 * token, switching back restores the first token, and a fresh initWith on the second server reads
 * that server's token back from SharedPreferences. Both starts share one storage file, which is
 * what lets the stored token be found.
 */
package io.ralbetia.core

import android.content.Context
import io.ralbetia.models.frontend.server.PClientServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RalbetiaTokenPerServerTest {

    @OptIn(ExperimentalStdlibApi::class)
    @Test
    fun tokenIsKeptPerServerUrl() {
        val context = RuntimeEnvironment.getApplication()
        val storage = context.getSharedPreferences("ralbetia-test", Context.MODE_PRIVATE)
        val first = PClientServer("First", "first.example", PClientServer.Environment.DEBUG)
        val second = PClientServer("Second", "second.example", PClientServer.Environment.DEBUG)

        Ralbetia.initWith(context, RalbetiaUserType.CUSTOMER, null, "client", "secret", first, storage, "1.0")
        Ralbetia.token = "token-of-first"

        // Changing the server changes which stored token Ralbetia.token reads, and the second
        // server has none yet.
        Ralbetia.server = second
        assertNull(Ralbetia.token)
        Ralbetia.token = "token-of-second"

        Ralbetia.server = first
        assertEquals("token-of-first", Ralbetia.token)

        // The tokens were written to storage: a new start on the second server finds its token.
        Ralbetia.initWith(context, RalbetiaUserType.CUSTOMER, null, "client", "secret", second, storage, "1.0")
        assertEquals("token-of-second", Ralbetia.token)
    }
}
