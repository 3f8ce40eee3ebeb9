/*
 * Validates a free ride as soon as the screen is shown. It reads the booking id and ride
 * propositions from the launching intent's map and asks the API to validate the booking with free
 * payment. On success it jumps to the ride screen with the booking JSON. A loading dialog covers
 * the request; on failure an error dialog is shown, and cancelling it closes the activity.
 */
package io.ralbetia.padamvx.bookingvalidation

import android.content.pm.ActivityInfo
import android.os.Build
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.jumpTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.DeepNodes
import io.ralbetia.utils.Toolbox

class FreeRideActivity : ActivityNode(true) {

    companion object {
        private const val EXTRA_BOOKING_ID = "extra-booking-id"
        private const val EXTRA_PROPOSITIONS_LIST = "extra-propositions-list"
        private const val EXTRA_BOOKING = "extra-booking"
        private const val EXTRA_SAVE_RIDE = "extra-save-ride"
    }

    override val name = "Activity_FREERIDE"

    private var validationRequested = false

    override fun onResume() {
        super.onResume()
        initScreenOrientation()
        // This runs in onResume rather than onCreate, but the booking is validated only once
        // per screen instance.
        if (!validationRequested) {
            validationRequested = true
            validateFreeRide()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun validateFreeRide() {
        // Expects the map under extra-hashmap, holding an Int booking id and a proposition list; a
        // missing or mistyped entry throws on the cast, and an empty list makes first() throw.
        val bundle = intent.getSerializableExtra("extra-hashmap") as HashMap<String, Any>
        val bookingId = bundle[EXTRA_BOOKING_ID] as Int
        val propositions = bundle[EXTRA_PROPOSITIONS_LIST] as List<PRideProposition>
        val hashmap = HashMap<String, Any>()

        val dialog = Toolbox.showLoadingDialog(this)
        // Only the first proposition is validated. On success the map for the myRide deep node
        // carries the booking as a JSON string plus a true save-ride flag.
        Ralbetia.api.validateBooking(
                requestId = bookingId,
                propositionId = propositions.first().id,
                paymentParams = SimplePaymentParams.free,
                reductionsInfo = null,
                success = { booking, _ ->
                    dialog.dismiss()
                    hashmap[EXTRA_BOOKING] = booking.json.toString()
                    hashmap[EXTRA_SAVE_RIDE] = true
                    jumpTo(DeepNodes.myRide,hashmap)
                },
                failure = { error, _ ->
                    dialog.dismiss()
                    Toolbox.showErrorDialog(
                            this,
                            error,
                            negativeButtonText = getString(R.string.ACTION_OK),
                            cancel = {
                                finish()
                            }
                    )
                }
        )
    }

    private fun initScreenOrientation() {
        // Portrait orientation is not forced on Android 8.0
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

}
