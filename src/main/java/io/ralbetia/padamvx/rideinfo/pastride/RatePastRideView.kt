/*
 * Builds the past-ride rating form inside a parent container, showing a rating bar for the driver
 * and/or the service according to server feedback flags, plus a comment field. Each bar change
 * lands in onRatingBarChange, which stores the value and tells the RideToRateDelegate whether
 * every enabled bar is now filled. sendRate closes the keyboard and checks the stored ratings. It
 * then either posts them with the comment to the API behind a loading dialog, or shows a
 * missing-rating toast.
 */
package io.ralbetia.padamvx.rideinfo.pastride

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.rideinfo.pastride.ratefieldlist.RateFieldAdapter
import io.ralbetia.padamvx.rideinfo.pastride.ratefieldlist.RateFieldDelegate
import io.ralbetia.padamvx.utils.CustomLayoutManager.NoScrollLinearLayoutManager
import io.ralbetia.padamvx.utils.views.CommentView
import io.ralbetia.utils.Toolbox.Companion.hideSoftKeyboard
import io.ralbetia.utils.Toolbox.Companion.showErrorDialog
import io.ralbetia.utils.Toolbox.Companion.showLoadingDialog
import io.ralbetia.utils.Toolbox.Companion.showToast
import io.ralbetia.utils.isEqualToZero
import kotlinx.android.synthetic.main.view_rating_form.view.*
import java.util.LinkedHashMap

class RatePastRideView(
    private val context: Context,
    private val listener: RideToRateDelegate,
    parent: ViewGroup
) : RateFieldDelegate {

    companion object {
        private const val SERVICE_RATING_ID = "service_rating"
        private const val DRIVER_RATING_ID = "driver_rating"
    }

    /**
     * With attachToRoot true, inflate returns parent itself, so view is the container and the
     * synthetic lookups below search all of parent.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.view_rating_form, parent, true)
    var rideRating: Float? = null
    var driverRating: Float? = null
    var isRideRatingEnabled: Boolean = false
    var isDriverRatingEnabled: Boolean = false

    private var commentView: CommentView? = null

    init {
        // initParam must run first: initRateFields reads the enabled flags, which would still be
        // false and hide every bar.
        initParam()
        initView()
    }

    override fun onRatingBarChange(newValue: Float, fieldId: String) {
        // An unknown fieldId stores nothing, but the listener is still notified below.
        when (fieldId) {
            SERVICE_RATING_ID -> rideRating = newValue
            DRIVER_RATING_ID -> driverRating = newValue
        }
        if (checkRateFieldsAreFilled()) listener.onRatingBarsAreFilled() else listener.onRatingsBarsAreEmpty()
    }

    private fun initParam() {
        isRideRatingEnabled =
            ParametersManager.serverParameters.feedback.rateRide.isEnable
        isDriverRatingEnabled =
            ParametersManager.serverParameters.feedback.rateDriver.isEnable
    }

    private fun initView() {
        initRateFields()
        commentView =
            CommentView(
                context,
                view.editText_ride_comment
            )
    }

    private fun initRateFields() {
        // Insertion order is kept, so the driver entry comes before the service entry when both
        // are enabled.
        val rateFieldsToShow = LinkedHashMap<String, String>()

        if (isDriverRatingEnabled) {
            rateFieldsToShow[DRIVER_RATING_ID] = context.getString(R.string.LABEL_RATE_DRIVER)
        }
        if (isRideRatingEnabled) {
            rateFieldsToShow[SERVICE_RATING_ID] = context.getString(R.string.LABEL_RATE_RIDE)
        }
        view.recycler_rating_bars.layoutManager = NoScrollLinearLayoutManager(context)
        view.recycler_rating_bars.adapter = RateFieldAdapter(context, this, rateFieldsToShow)
        // The form starts reported as empty, whichever fields are enabled.
        listener.onRatingsBarsAreEmpty()
    }

    fun sendRate(
        bookingId: Int,
        ride_rating: Float?,
        driver_rating: Float?,
        comment: String,
        success: (String, Boolean?) -> Unit,
        failure: ((String, Int) -> Unit)? = null,
    ) {
        // Precondition: context must be an Activity, or this cast throws.
        hideSoftKeyboard(context as Activity)

        // The gate reads the stored ratings, while the request sends the passed-in values, cut to
        // Int by toInt, so 4.5 goes out as 4.
        if (checkRateFieldsAreFilled(this.rideRating, this.driverRating)) {
            val loadingDialog = showLoadingDialog(context)

            Ralbetia.api.ratePastBooking(
                bookingId = bookingId,
                driverRating = driver_rating?.toInt(),
                serviceRating = ride_rating?.toInt(),
                comment = comment,
                success = { message, result ->
                    loadingDialog.dismiss()
                    showToast(context, message, Toast.LENGTH_SHORT)
                    success(message, result)
                },
                failure = { message, code ->
                    loadingDialog.dismiss()
                    showErrorDialog(context, message, null, context.getString(R.string.ACTION_OK))
                    failure?.invoke(message, code)
                }
            )

        } else
            showErrorRating()
    }

    /**
     * Only enabled fields can fail: with ride enabled at 0 it returns false, and with ride at 3
     * and driver disabled at 0 it returns true.
     */
    fun checkRateFieldsAreFilled(ride_rating: Float? = this.rideRating, driver_rating: Float? = this.driverRating): Boolean =
        !((isRideRatingEnabled && ride_rating.isEqualToZero()) || (isDriverRatingEnabled && driver_rating.isEqualToZero()))

    private fun showErrorRating() {
        val errorText: String = context.getString(R.string.FLOW_HELPER_MISSING_RATE)
        showToast(context, errorText)
    }
}
