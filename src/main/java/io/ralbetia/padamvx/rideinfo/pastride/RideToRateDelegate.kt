/*
 * Callbacks telling a host whether all enabled rating bars are filled.
 */
package io.ralbetia.padamvx.rideinfo.pastride

interface RideToRateDelegate {

    fun onRatingBarsAreFilled()

    fun onRatingsBarsAreEmpty()
}
