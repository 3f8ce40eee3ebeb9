/*
 * Callback contract for taps on the ride-details sheet: pickup, drop-off, go-to-pickup, departure
 * and destination handlers must be implemented, while the other callbacks default to doing
 * nothing.
 */
package io.ralbetia.padamvx.rideinfo.bottomridedetails

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.services.LocationPosition

interface RideDetailsActionsDelegate {
    fun onClickPickup(pickup: PNode, fieldTag: String)
    fun onClickDropoff(dropoff: PNode, fieldTag: String)
    fun onClickGoToPickup(pickup: PNode, fieldTag: String)
    fun onClickPaymentInfo(booking: PBooking) {}
    fun onClickTripDuration(booking: PBooking) {}
    fun onClickTripDuration(proposition: PRideProposition) {}
    fun onClickCallDriver(phoneNumber: String, fieldTag: String) {}
    fun onClickBookingComment(booking: PBooking, fieldTag: String) {}
    fun onClickDeparture(departure: LocationPosition)
    fun onClickDestination(destination: LocationPosition)
    /**
     * UpcomingRideBottomSheet calls this after a rating is sent, after rate-later, or when the
     * sheet collapses once the passenger is dropped off.
     */
    fun onRideDone() {}
}
