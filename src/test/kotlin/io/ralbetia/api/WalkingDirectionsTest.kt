/*
 * Checks that both the Google and the OSRM walking-direction clients, pointed at the local server,
 * return a route whose first and last points match the requested origin and destination. These
 * clients report only a message on error, so each error is given status -1 for await.
 */
package io.ralbetia.api

import com.google.android.gms.maps.model.LatLng
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.AppRun
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The walking route between two points, through Google's directions and OSRM, as the map code draws it. */
@RunWith(RobolectricTestRunner::class)
class WalkingDirectionsTest {

    /**
     * A tolerance of 1e-5 degrees matches the precision of an encoded polyline, about a metre.
     */
    private fun assertNear(expected: LatLng, actual: LatLng) {
        assertEquals(expected.latitude, actual.latitude, 1e-5)
        assertEquals(expected.longitude, actual.longitude, 1e-5)
    }

    @Test
    fun walkingRouteGoesFromTheOriginToTheDestination() {
        // Points the SDK's API clients at the local server before any call is made.
        AppRun.pointAtServer()
        val from = LatLng(45.7602, 4.8404)
        val to = LatLng(45.7649, 4.8352)
        for (route in listOf(
            await<List<LatLng>> { ok, ko -> Ralbetia.googleAPI.performWalkDirections(from, to, ok) { ko(it, -1) } },
            await<List<LatLng>> { ok, ko -> Ralbetia.osrmAPI.performWalkDirections(from, to, ok) { ko(it, -1) } })) {
            assertNear(from, route.first())
            assertNear(to, route.last())
        }
    }
}
