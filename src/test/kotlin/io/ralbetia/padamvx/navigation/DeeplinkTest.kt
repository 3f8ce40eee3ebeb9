/*
 * Tests deep links opened from outside the app. open resolves the link against the app's own
 * package as the system would, starts the resolved activity with the same data and follows to
 * whatever that activity starts, so the result is the page finally reached. The links covered are
 * a password reset with and without its token, a home link carrying coordinates, seats or
 * addresses, links to a booking or reservation by id including an unknown id, and a ride details
 * link. Results are checked on the reached activity's class, its booking, its screen texts or the
 * SDK's booking search service.
 */
package io.ralbetia.padamvx.navigation

import android.content.Intent
import android.net.Uri
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.payment.PayFlow
import io.ralbetia.padamvx.rideinfo.upcomingride.UpcomingRideActivity
import io.ralbetia.services.PBookingSearchService
import io.ralbetia.padamvx.userinfo.reset_password.ResetPasswordActivity
import io.ralbetia.padamvx.userinfo.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Links opened from outside reach their page through the manifest's VIEW filter and the splash. */
@RunWith(RobolectricTestRunner::class)
class DeeplinkTest {

    /** Opens [link] as the system does: the activity that the manifest's filter resolves. */
    private fun open(link: String) = AppRun.app.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(AppRun.app.packageName), 0)!!
        .activityInfo.let { AppRun.start(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(it.packageName, it.name)); AppRun.follow() }

    @Test
    fun resetPasswordLinkOpensItsPageWithoutLoginAndNeedsItsToken() {
        AppRun.launch()
        // With a token, the reset page is reached even though no one is signed in.
        val screen = open("padamvx://reset-password?token=abc123")
        println("Reached: ${screen.javaClass.simpleName}")
        assertTrue(screen is ResetPasswordActivity)
        println("Reset password: " + AppRun.texts())

        // Without a token, the same link ends on the sign-in page.
        assertTrue(open("padamvx://reset-password") is SignInActivity)
    }

    @Test
    fun homeLinkPrefillsTheSearch() {
        AppRun.launch()
        AppRun.signUp("link.user@example.test", "password1", "+33600000004")
        val screen = open("padamvx://home?departure_latitude=45.76&departure_longitude=4.84&destination_latitude=45.77&destination_longitude=4.85&requested_seats=2")
        assertTrue(screen is MainActivity)
        // The link's values are read back from the SDK's search rather than from the screen;
        // doubles are compared within 1e-9.
        val search = Ralbetia.bookingSearchService.search
        assertEquals(45.76, search.departure!!.position.latitude, 1e-9)
        assertEquals(4.85, search.destination!!.position.longitude, 1e-9)
        assertEquals(2, search.requestedStandardSeats)

        val gare = "1 place de la Gare, Valmont, France"
        val mairie = "2 rue de la Mairie, Valmont, France"
        // Addresses are URI-encoded because they contain spaces and commas. The screen is then
        // awaited, up to 3000 ms, until the destination text shows.
        open("padamvx://home?departure_address=${Uri.encode(gare)}&destination_address=${Uri.encode(mairie)}")
        AppRun.runUntil(3000) { mairie in AppRun.texts() }
        println("Home link with addresses: " + AppRun.texts())
        assertTrue(AppRun.texts().containsAll(listOf(gare, mairie)))
    }

    @Test
    fun rideAndBookingLinksOpenTheirPagesAnUnknownBookingTheMainPage() {
        PayFlow.signUpAndStart()
        PayFlow.openPayment()
        val response = Ralbetia.bookingSearchService.getSelectedSearchResponse()
        // Built before paying, from the search response: the booking request's id and the last
        // proposition's id.
        val rideLink = "padamvx://ride_details?request_id=${response.bookingInfo!!.id}&proposition_id=${response.propositions.last().id}"
        PayFlow.selectMode(2) // on board
        PayFlow.pay()
        AppRun.follow()
        // The booking just paid is taken as the last key of the stub server's bookings.
        val id = AppRun.server.booking.bookings.keys.last()
        // Both link forms carry the same id and must open the page of that same booking.
        for (link in listOf("padamvx://booking?booking_id=$id", "padamvx://reservation?reservation_id=$id"))
            assertEquals(id, (open(link) as UpcomingRideActivity).mBooking.id)
        // An id the server does not know falls back to the main page.
        assertTrue(open("padamvx://booking?booking_id=99999") is MainActivity)

        assertTrue(open(rideLink) is MainActivity)
        println("Ride details link: " + AppRun.texts())
        // The ride details link brings the SDK's search back to its propositions state.
        assertEquals(PBookingSearchService.State.PROPOSITIONS, Ralbetia.bookingSearchService.state)
    }
}
