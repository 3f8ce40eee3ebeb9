/*
 * Builds a ride-rating card in the given parent and replaces anything already there. It tracks an
 * appear event, shows the booking thumbnail, and hands the rating block to RatePastRideView with
 * this object as its delegate. That view then reports here whether its bars are filled. The send
 * click tracks analytics, notifies the listener, and submits both ratings and the comment. On
 * success it reports the booking and hides the card.
 */
package io.ralbetia.padamvx.rideinfo.pastride.rateform

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager.DataType.FROM
import io.ralbetia.managers.analytics.PAnalyticsManager.EventType.APPEAR
import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.R.string.ACTION_CANCEL
import io.ralbetia.padamvx.R.string.ACTION_VALIDATE
import io.ralbetia.padamvx.managers.PVXAnalyticsManager.View.CARD_RATING
import io.ralbetia.padamvx.rideinfo.pastride.RatePastRideView
import io.ralbetia.padamvx.rideinfo.pastride.RideToRateDelegate
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView
import io.ralbetia.utils.Toolbox.Companion.hideSoftKeyboard
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag
import kotlinx.android.synthetic.main.view_ride_rating_form.view.*

class RideToRateFormView(private val context: Context,
                         private val listener: RideToRateFormDelegate,
                         private val bookingToRate: PBooking,
                         private val fromAnalytics: String,
                         parent: ViewGroup) :
    RideToRateDelegate {

    private val view: View
    // This is the screen name passed to every analytics call here.
    val VIEW_NAME = CARD_RATING.rawValue()
    // Both lateinit fields are set by initView, which runs inside init, so they are ready once
    // construction ends.
    private lateinit var bookingThumbnailView: BookingThumbnailView
    private lateinit var ratePastRideView: RatePastRideView

    // The view must be assigned before initView, because every setup step reads its children.
    // Removing the parent's children first leaves this form as the parent's only child.
    init {
        view = LayoutInflater.from(context).inflate(R.layout.view_ride_rating_form, parent, false)
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    // RatePastRideView calls this while its rating bars are empty, and the flag passed to the send
    // button follows that state.
    override fun onRatingsBarsAreEmpty() {
        view.btn_send.setIsDisableButClickable(true)
    }

    override fun onRatingBarsAreFilled() {
        view.btn_send.setIsDisableButClickable(false)
    }

    // Setup runs in this order: booking info, then the rating block, then the buttons. Calling it
    // again tracks another appear event and builds new subviews.
    fun initView() {
        Ralbetia.analyticsManager?.track(VIEW_NAME, APPEAR, hashMapOf(
            FROM.content to fromAnalytics))

        initRideToRateBookingInfo()
        initRatePastRideView()
        manageOnClickRideToRateFormButtons()
    }

    private fun initRideToRateBookingInfo() {
        bookingThumbnailView = BookingThumbnailView(context, view.block_booking_thumbnail, bookingToRate)
        bookingThumbnailView.setRideAtBookingDateTitle()
    }

    private fun initRatePastRideView() {
        ratePastRideView = RatePastRideView(context, this, view.block_rating)
    }

    private fun manageOnClickRideToRateFormButtons() {
        manageOnClickRideToRateLaterButton()
        manageOnClickSendRideToRateButton()
    }

    // The context must be an Activity, because the click casts it to one to hide the keyboard.
    private fun manageOnClickRideToRateLaterButton() {
        view.btn_rate_later.setText(context.getString(ACTION_CANCEL))
        view.btn_rate_later.setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag(), FROM, fromAnalytics)
            listener.onRideToRateLaterClicked()
            hideSoftKeyboard(context as Activity)
            remove()
        }
    }

    private fun manageOnClickSendRideToRateButton() {
        view.btn_send.setText(context.getString(ACTION_VALIDATE))
        view.btn_send.setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag(), FROM, fromAnalytics)
            listener.onSendRateClicked()
            sendRateForRideToRate()
        }
    }

    // Reads the ratings held by ratePastRideView and the comment text at call time, and submits
    // them under the booking id. The two success arguments are ignored.
    fun sendRateForRideToRate() {
        // The form is closed once the rating has been sent
        ratePastRideView.sendRate(bookingToRate.id, ratePastRideView.rideRating, ratePastRideView.driverRating,
            view.edt_comment.text.toString(), { _, _ ->
            listener.onSendRateSucceed(bookingToRate)
            remove()
        })
    }

    // Both show and remove act only on the card's root view, which stays inside its parent.
    fun show() {
        view.show()
    }

    fun remove() {
        view.remove()
    }
}
