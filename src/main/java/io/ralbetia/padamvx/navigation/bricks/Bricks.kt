/*
 * Holds one shared booking validation navigation brick for callers.
 */
package io.ralbetia.padamvx.navigation.bricks

import io.ralbetia.padamvx.bookingvalidation.BookingValidationNavigationBrick

class Bricks {
    companion object {
        val bookingValidation = BookingValidationNavigationBrick()
    }
}
