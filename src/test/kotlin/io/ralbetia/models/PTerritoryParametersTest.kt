/*
 * Checks that PTerritoryParameters reads the backend's territory JSON into its nested feature
 * objects and keeps every field through a Parcel round trip. It also checks that the no-argument
 * constructor gives no territory key and payment turned off. The same check extension runs on the
 * parsed object and on the restored one, so a field lost while parcelling fails the same assert as
 * a field lost while parsing.
 */
package io.ralbetia.models

import android.os.Parcel
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PTerritoryParametersTest {

    /**
     * promo_code is absent from payment_features and lines_info_url is null, so the check covers a
     * missing feature reading as disabled and a null URL reading as null.
     */
    private val backendJson = """
        {"id": 3, "territory_key": "lyon-est", "territory_tags": ["Lyon", "Est"],
         "geography": {"area_name": "Lyon Est", "default_lat": 45.75, "default_lng": 4.85},
         "payment_features": {"enabled": true, "currency": "EUR", "credit": {"enabled": true},
            "credit_card": {"enabled": false}, "on_board": {"enabled": true, "payment_info_url": "https://pay.example/info"},
            "referral": {"enabled": true, "sponsor_balance": 5}, "ticketing": {"enabled": true}},
         "booking_features": {"max_seats_in_bus": 6, "max_booking_day": 14, "multidate": {"enabled": true},
            "change_booking_seat": {"enabled": true}, "comment_booking": {"enabled": false}},
         "extras": {"access": {"enabled": true, "max_access_seats_in_bus": 2}},
         "zone_infos": {"schedules_documentation_url": "https://docs.example/schedules", "lines_info_url": null}}
    """

    /**
     * The 0.0 tolerance on defaultLat requires the double to pass through parsing and parcelling
     * unchanged.
     */
    private fun PTerritoryParameters.check() {
        assertEquals("lyon-est", territoryKey)
        assertFalse(isTerritoryKeyNull)
        assertEquals(listOf("Lyon", "Est"), territoryTags)
        assertEquals("Lyon Est", geography.areaName)
        assertEquals(45.75, geography.defaultLat, 0.0)
        assertTrue(paymentFeatures.isEnable && paymentFeatures.credit.isEnable && paymentFeatures.onBoard.isEnable)
        assertFalse(paymentFeatures.creditCard.isEnable || paymentFeatures.promoCode.isEnable)
        assertEquals("EUR", paymentFeatures.currency)
        assertEquals("https://pay.example/info", paymentFeatures.onBoard.payment_info_url)
        assertEquals(5, paymentFeatures.referral.sponsorBalance)
        assertEquals(6, bookingFeatures.maxSeatsInBus)
        assertEquals(14, bookingFeatures.maxBookingDay)
        assertTrue(bookingFeatures.multidate.isEnable && !bookingFeatures.commentBooking.isEnable)
        // extras and access are nullable, hence the safe calls.
        assertEquals(2, extras?.access?.maxAccessSeatsInBus)
        assertEquals("https://docs.example/schedules", zoneInfos.schedulesDocumentationUrl)
        assertNull(zoneInfos.linesInfoURL)
    }

    @Test
    fun readFromBackendJsonAndCarriedThroughParcel() {
        val parameters = PTerritoryParameters(JSONObject(backendJson))
        parameters.check()

        val parcel = Parcel.obtain()
        parcel.writeParcelable(parameters, 0)
        // The read position must be rewound to 0 after writing, or readParcelable would start at
        // the end of the data.
        parcel.setDataPosition(0)
        // The class loader lets the Parcel find PTerritoryParameters while unmarshalling.
        val restored = parcel.readParcelable<PTerritoryParameters>(PTerritoryParameters::class.java.classLoader)!!
        parcel.recycle()

        restored.check()
    }

    @Test
    fun defaultsHaveNoTerritory() {
        // With no JSON, only the defaults are checked.
        val parameters = PTerritoryParameters()
        assertTrue(parameters.isTerritoryKeyNull)
        assertFalse(parameters.paymentFeatures.isEnable)
    }
}
