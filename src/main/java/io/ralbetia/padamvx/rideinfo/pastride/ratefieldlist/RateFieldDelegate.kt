/*
 * Receives a rating change for a field, identified by its id.
 */
package io.ralbetia.padamvx.rideinfo.pastride.ratefieldlist

interface RateFieldDelegate {
    fun onRatingBarChange(newValue: Float, fieldId: String)
}
