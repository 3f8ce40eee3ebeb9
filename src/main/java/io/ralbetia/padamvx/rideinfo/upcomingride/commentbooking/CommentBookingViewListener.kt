/*
 * Callback through which the comment dialog delivers the entered text on confirm.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.commentbooking

interface CommentBookingViewListener {
    fun onConfirmClicked(comment: String)
}
