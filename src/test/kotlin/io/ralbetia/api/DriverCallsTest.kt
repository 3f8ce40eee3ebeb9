/*
 * Runs one full driver session through the SDK against the local server. The driver logs in by
 * email, reads and renames the profile, and lists next, past and cancelled services. The driver
 * then starts the current service, inserts a walk-in passenger, drops them at their stop, leaves
 * the depot, confirms a deviation, sends a position and reads the permanence contact. Every call
 * goes through await, so the steps run strictly in order, and a failure surfaces as an
 * AssertionError carrying the status and message. At the end the server's own state is read to
 * check that the position was stored.
 */
package io.ralbetia.api

import android.content.Context
import io.ralbetia.core.Ralbetia
import io.ralbetia.core.RalbetiaUserType
import io.ralbetia.models.backend.PDriver
import io.ralbetia.models.backend.PDriverBooking
import io.ralbetia.models.backend.PDriverService
import io.ralbetia.models.backend.PPlace
import io.ralbetia.models.backend.PassengerStatus
import io.ralbetia.models.backend.parameters.PServerParameters.UserSettings.LoginType
import io.ralbetia.models.frontend.server.PCustomServer
import io.ralbetia.padamvx.AppRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A driver caller of the SDK runs its service against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class DriverCallsTest {

    /**
     * Adapts any of the three service list calls, which share one signature, to a pair of page
     * size and total count. offset is passed on as given, and null asks for the first page.
     */
    private fun services(list: (Int?, (List<PDriverService>, Int, String) -> Unit, (String, Int) -> Unit) -> Unit, offset: Int? = null) =
        await<Pair<Int, Int>> { ok, ko -> list(offset, { l, total, _ -> ok(l.size to total) }, ko) }

    /**
     * Turns the three-argument place sync answer into a pair of places and bookings, dropping the
     * message, so the result can be destructured.
     */
    private fun placesAnswer(ok: (Pair<List<PPlace>, List<PDriverBooking>>) -> Unit) =
        { p: List<PPlace>, b: List<PDriverBooking>, _: String -> ok(p to b) }

    /**
     * Silences the deprecation warnings from the SDK calls used below.
     */
    @Suppress("DEPRECATION")
    @Test
    fun driverRunsAService() {
        val server = AppRun.server
        val storage = AppRun.app.getSharedPreferences("driver-caller", Context.MODE_PRIVATE)
        // The driver is set up without client credentials, so the calls below depend on the token
        // from logIn.
        Ralbetia.initWith(AppRun.app, RalbetiaUserType.DRIVER, null, PCustomServer("local", server.url), storage, "1.0")
        val api = Ralbetia.api
        // Storing the token returned by logIn authenticates the later calls. The failure adapter
        // drops the third argument.
        Ralbetia.token = await { ok, ko -> api.logIn(LoginType.EMAIL, "driver3@valmont-transport.test", "driverpass3", ok) { m, c, _ -> ko(m, c) } }

        assertEquals("Marc", await<PDriver> { ok, ko -> api.getDriverProfile({ d, _ -> ok(d) }, ko) }.firstName)
        assertEquals("Marco", await<PDriver> { ok, ko -> api.updateDriverProfile(firstName = "Marco", success = { d, _ -> ok(d) }, failure = ko) }.firstName)

        // Shifts of a whole day, three days back to seven ahead, the day after tomorrow cancelled: the offset is sent.
        assertEquals(2 to 7, services(api::getNextDriverServices, offset = 5))
        assertEquals(3 to 3, services(api::getPastDriverServices))
        assertEquals(1 to 1, services(api::getCancelledDriverServices))

        // Places can't be synced before the service starts.
        assertEquals("400 Start your service first.", awaitError { ok, ko -> api.syncDriverPlaces({ _, _, _ -> ok(null) }, ko) })
        // The service must be started before the place sync calls below can succeed.
        await<String> { ok, ko -> api.startDriverService(ok, ko) }
        val current = await<PDriverService> { ok, ko -> api.getCurrentDriverService({ s, _ -> ok(s) }, ko) }
        assertEquals("STARTED", current.status)
        val places = await<List<PPlace>> { ok, ko -> api.getDriverServiceDetails(current.id, { p, _ -> ok(p) }, ko) }
        // The first place of the route is the depot parking where the service starts, with order
        // 1.
        val (depart, end) = places.first() to places.last()
        assertEquals(PPlace.Type.PARKING, depart.type)
        assertEquals(1, depart.order)

        // A passenger met at the depot rides to the end of the service, and gets off there.
        val (_, bookings) = await { ok, ko -> api.insertPassengers(depart.id, end.id, 2, placesAnswer(ok), ko) }
        // single fails the test unless exactly one booking has two seats and is on board.
        val walkIn = bookings.single { it.requestedSeats == 2 && it.passengerStatus == PassengerStatus.ONBOARD }
        val (now, _) = await { ok, ko -> api.syncDriverPlaces(placesAnswer(ok), ko) }
        // Finds the stop whose drop-off list holds the walk-in booking.
        val stop = now.single { p -> p.toDropoff.any { it.id == walkIn.id } }
        // Arriving at that stop with the walk-in's id passed marks the booking dropped off, which
        // the next assert checks.
        val (_, after) = await { ok, ko -> api.syncDriverForBookingPlaces(stop.id, "ARRIVE", listOf(), listOf(walkIn.id), listOf(), placesAnswer(ok), ko) }
        assertEquals(PassengerStatus.DROPPED_OFF, after.single { it.id == walkIn.id }.passengerStatus)
        val (left, _) = await { ok, ko -> api.syncDriverForParkingPlaces(depart.id, "LEAVE", placesAnswer(ok), ko) }
        // After LEAVE, the depot is no longer among the returned places.
        assertTrue(left.none { it.id == depart.id })

        await<Unit> { ok, ko -> api.confirmDriverDeviation(end.id, { ok(Unit) }, ko) }
        // The position is sent as strings, and 201 is the status of the upload. The server stores
        // the position per account id, which is read back below.
        assertEquals(201, await<Int> { ok, ko -> api.updateDriverLocation("45.76", "4.84", "2024-01-01T10:00:00+01:00", "90", "5", { c, _ -> ok(c) }, ko) })
        val account = server.accounts.single { it.email == "driver3@valmont-transport.test" }
        // The 1e-9 tolerance means the text 45.76 must arrive unchanged as a number.
        assertEquals(45.76, server.driver.locations[account.id]!!.getDouble("lat"), 1e-9)
        assertEquals("+33400000009", await<String> { ok, ko -> api.getPermanenceContact(ok, ko) })
    }
}
