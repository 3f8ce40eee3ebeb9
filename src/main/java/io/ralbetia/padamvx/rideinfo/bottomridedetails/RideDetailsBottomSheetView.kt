/*
 * Builds a ride-details bottom sheet and keeps it up to date. It inflates one layout, makes it the
 * only child of a given parent, and fills the departure walk, pickup, ride duration, dropoff and
 * arrival walk blocks from either a booking or a fixed-line proposition. Each public constructor
 * calls one initView overload. That overload runs paired init and manageOnClick helpers, which
 * write text into views found by id and register click listeners that pass the relevant node,
 * position or model to the RideDetailsActionsDelegate. After construction, callers push live data
 * through updateTopInfoView, updateTripMapInfo, updateBookingComment and updateBookingTags.
 */
package io.ralbetia.padamvx.rideinfo.bottomridedetails

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PBusProfile
import io.ralbetia.models.backend.PCurrentBookingInfo
import io.ralbetia.models.backend.PFixedLineProposition
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PassengerStatus
import io.ralbetia.ralbetia_android_design_system_module.pui.cta.PUIButtonTextIcon
import io.ralbetia.ralbetia_android_design_system_module.pui.tooltip.information.PUIToolTipInformation
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonIconOnMap
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonSecondarySmall
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonTextSmall
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.rideinfo.bottomridedetails.views.RideDriverInfoView
import io.ralbetia.padamvx.rideinfo.bottomridedetails.views.RideWaitingDateTimeInfoView
import io.ralbetia.padamvx.rideinfo.bottomridedetails.views.tagviews.BookingInfoTagsView
import io.ralbetia.padamvx.utils.draws.DashedLineView
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.disable
import io.ralbetia.utils.hide
import io.ralbetia.utils.isNotNullOrEmpty
import io.ralbetia.utils.remove
import io.ralbetia.utils.replaceAllCharsAfter
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.setMargins
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag

import java.text.DateFormat
import java.util.Date

/**
 * Holds no cached child views. Apart from the three helper views and the stops adapter, every read
 * or write looks the view up by id under mView again.
 */
class RideDetailsBottomSheetView {

    /* --------------------------------------------------------------------------------------------------------------- */
    /* Attributes ---------------------------------------------------------------------------------------------------- */
    /* --------------------------------------------------------------------------------------------------------------- */

    private val context: Context
    /**
     * Root of the inflated layout. Every findViewById in this class searches under it.
     */
    private val mView: View
    /**
     * The block_peek_content child, exposed publicly. It is resolved once in the primary
     * constructor and never reassigned.
     */
    val peekView: View
    /**
     * Stays null until the user first expands the intermediate stops list.
     * initBlockIntermediateStops uses this null to choose between first-time wiring and
     * refreshData.
     */
    private var mRideIntermediateStopsAdapter: RideIntermediateStopAdapter? = null

    /**
     * Receives every user action from the sheet. For the call-driver, go-to-stop, pickup, dropoff
     * and comment actions, the clicked view's stringTag() is passed as a second argument.
     */
    private val listener: RideDetailsActionsDelegate

    /**
     * This is only assigned in updateTopInfoView. Reading rideDateTimeInfoView or any pickup or
     * onboard update before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mRideWaitingDateTimeInfoView: RideWaitingDateTimeInfoView
    /**
     * Assigned only in updateTopInfoView, which recreates it on every call before updateDriverInfo
     * reads it.
     */
    private lateinit var mRideDriverInfoView: RideDriverInfoView
    /**
     * Assigned by initBookingTags or initPropositionTags during construction, so updateBookingTags
     * can be used on both kinds of sheet.
     */
    private lateinit var mBookingInfoTagView: BookingInfoTagsView
    /**
     * Screen name sent with the analytics click recorded when the payment button is tapped.
     */
    val SCREEN_NAME = PVXAnalyticsManager.Screen.MY_RIDE.rawValue()
    /* --------------------------------------------------------------------------------------------------------------- */
    /* Constructor --------------------------------------------------------------------------------------------------- */
    /* --------------------------------------------------------------------------------------------------------------- */

    private constructor(context: Context, parent: ViewGroup, listener: RideDetailsActionsDelegate) {
        // Only reachable through the two public constructors, which still have to attach mView and
        // run an initView overload.
        this.context = context
        // Inflating with the parent but with attachToRoot false gives the root layout params
        // generated by the parent without adding it. The public constructors add it themselves.
        mView = LayoutInflater.from(context).inflate(R.layout.bottom_upcoming_ride_details, parent, false)
        peekView = mView.findViewById<LinearLayout>(R.id.block_peek_content)
        this.listener = listener
    }

    constructor(context: Context, parent: ViewGroup, booking: PBooking, listener: RideDetailsActionsDelegate) : this(context, parent, listener) {
        // Clears whatever the parent held before, so this sheet becomes its only child. A second
        // instance built on the same parent replaces the first.
        parent.removeAllViews()
        parent.addView(mView)
        initView(booking)
    }

    /**
     * Same attach sequence as the booking constructor, but the sheet is filled from a fixed-line
     * proposition.
     */
    constructor(context: Context, parent: ViewGroup, proposition: PFixedLineProposition, listener: RideDetailsActionsDelegate) : this(context, parent, listener) {
        parent.removeAllViews()
        parent.addView(mView)
        initView(proposition)
    }

    /* --------------------------------------------------------------------------------------------------------------- */
    /* Initializers -------------------------------------------------------------------------------------------------- */
    /* --------------------------------------------------------------------------------------------------------------- */

    private fun initView(booking: PBooking) {

        // Fills the blocks from top to bottom. The stops block and the call button start out of
        // view. Only updateTripMapInfo brings back the stops block, and only updateTopInfoView
        // (for an INITIAL passenger) can bring back the call button.
        initBookingTags(booking)

        initBlockWalkingDepartureInfo(booking)
        initBlockPickupInfo(booking)
        initBlockDropoffInfo(booking)
        initBlockBusDurationTime(booking)
        initBlockWalkingArrivalInfo(booking)

        hideBlockIntermediateStops()

        hideCallDriverButton()

        // The comment and payment buttons are configured and shown only when their flags are on.
        // Otherwise they keep whatever visibility the layout gives them.
        if (ParametersManager.isCommentBookingEnabled()) {
            initBookingCommentButton(booking)
        }
        if (ParametersManager.isPaymentEnabled()) {
            initPaymentInfoButton(booking)
        }
    }

    /**
     * Proposition variant with the same block order. It adds the fixed-line peek header, which
     * replaces the DRT info block, and an information tooltip. It never sets up the comment or
     * payment buttons.
     */
    private fun initView(proposition: PFixedLineProposition) {

        initPropositionTags(proposition)
        initBlockWalkingDepartureInfo(proposition)
        initBlockPickupInfo(proposition)
        initBlockDropoffInfo(proposition)
        initBlockBusDurationTime(proposition)
        initBlockWalkingArrivalInfo(proposition)

        initFixedLinePeekView(proposition)

        hideBlockIntermediateStops()
        hideCallDriverButton()

        // Runs after initFixedLinePeekView has filled the header that this reveals.
        showFixedLinePeekView()

        initInfoToolTip(context.getString(R.string.TEXT_INFORMATION_FIXE_LINE))
    }

    /**
     * Binds a new RideDriverInfoView to block_driver_text_info. Each updateTopInfoView call
     * replaces the previous instance.
     */
    private fun setBookingDriverInfoView() {
        mRideDriverInfoView =
            RideDriverInfoView(context, mView.findViewById(R.id.block_driver_text_info))
    }

    /**
     * Three outcomes: null driver info hides the button; a non-empty phone number with call-driver
     * enabled shows the button and wires its click; any other case hides it.
     */
    private fun initCallDriverButtonIfNeeded(driverInfo: PBusProfile.PDriverInfo?) {
        if (driverInfo == null) {
            hideCallDriverButton()
        } else if (ParametersManager.isCallDriverEnabled() && driverInfo.phoneNumber.isNotNullOrEmpty()) {
            showCallDriverButton(driverInfo.phoneNumber)
        } else {
            hideCallDriverButton()
        }
    }

    /**
     * Shows the fixed-line header and removes the DRT info block, so only one kind of peek content
     * appears.
     */
    private fun showFixedLinePeekView() {
        mView.findViewById<ConstraintLayout>(R.id.block_fixed_line_infos).show()
        mView.findViewById<LinearLayout>(R.id.block_drt_infos).remove()
    }

    /**
     * Each call sets a new click listener, which replaces the previous one along with the phone
     * number it captured.
     */
    private fun showCallDriverButton(phoneNumber: String) {
        mView.findViewById<PUIButtonIconOnMap>(R.id.btn_call_driver).show()
        manageOnClickCallDriverButton(phoneNumber)
    }

    private fun manageOnClickCallDriverButton(phoneNumber: String) {
        mView.findViewById<PUIButtonIconOnMap>(R.id.btn_call_driver).apply {
            setOnClickListener {
                listener.onClickCallDriver(phoneNumber, it.stringTag())
            }
        }
    }

    /**
     * Besides removing the button, this zeroes the right and bottom margins of the driver text
     * block. showCallDriverButton does not restore those margins.
     */
    private fun hideCallDriverButton() {
        mView.findViewById<PUIButtonIconOnMap>(R.id.btn_call_driver).remove()
        mView.findViewById<ConstraintLayout>(R.id.block_driver_text_info)
            .setMargins(right = 0, bottom = 0)
    }

    /**
     * Recreated on each updateTopInfoView call and bound to block_ride_info. The public
     * rideDateTimeInfoView getter returns this instance.
     */
    private fun setBookingDateTimeInfoView() {
        mRideWaitingDateTimeInfoView = RideWaitingDateTimeInfoView(
            context,
            mView.findViewById(R.id.block_ride_info)
        )
    }


    /**
     * Passes the whole booking to the tags view. The proposition variant passes null in that slot
     * and the proposition as a fourth argument.
     */
    private fun initBookingTags(booking: PBooking) {
        mBookingInfoTagView = BookingInfoTagsView(
            context,
            mView.findViewById(R.id.block_booking_tags),
            booking
        )
    }

    private fun initPropositionTags(proposition: PFixedLineProposition) {
        mBookingInfoTagView = BookingInfoTagsView(
            context,
            mView.findViewById(R.id.block_booking_tags),
            null,
            proposition
        )
    }

    private fun initBlockWalkingDepartureInfo(booking: PBooking) {

        // The walk-to-pickup block appears only when pickupWaitingTime is above zero; zero or a
        // negative value hides it. Example: 5 shows the block and formats 5 into the minutes
        // label.
        if (booking.pickupWaitingTime > 0) {
            showBlockWalkingDepartureInfo()
            initWalkingDepartureIcon()
            initWalkingDepartureTime(booking)
            initDepartureAddress(booking)
            manageOnClickDeparture(booking)
        } else {
            hideBlockWalkingDepartureInfo()
        }
    }

    /**
     * Null hides the block and a positive value shows and fills it. Zero or a negative value does
     * neither, leaving the block as the layout defines it.
     */
    private fun initBlockWalkingDepartureInfo(proposition: PFixedLineProposition) {

        val departureWalkingTime = proposition.departureWalkingTime
        if (departureWalkingTime == null) {
            hideBlockWalkingDepartureInfo()
        } else if (departureWalkingTime > 0) {
            showBlockWalkingDepartureInfo()
            initWalkingDepartureIcon()
            initWalkingDepartureTime(proposition)
            initDepartureAddress(proposition)
            manageOnClickDeparture(proposition)
        }
    }

    private fun initBlockWalkingArrivalInfo(booking: PBooking) {

        // Same rule as the departure block, using dropoffWaitingTime.
        if (booking.dropoffWaitingTime > 0) {
            showBlockWalkingArrivalInfo()
            initWalkingArrivalIcon()
            initWalkingArrivalTime(booking)
            initArrivalAddress(booking)
            manageOnClickArrival(booking)
        } else {
            hideBlockWalkingArrivalInfo()
        }
    }

    /**
     * Mirrors the proposition departure rule: null hides, positive shows, and zero or below leaves
     * the layout state untouched.
     */
    private fun initBlockWalkingArrivalInfo(proposition: PFixedLineProposition) {

        val arrivalWalkingTime = proposition.arrivalWalkingTime
        if (arrivalWalkingTime == null) {
            hideBlockWalkingArrivalInfo()
        } else if (arrivalWalkingTime > 0) {
            showBlockWalkingArrivalInfo()
            initWalkingArrivalIcon()
            initWalkingArrivalTime(proposition)
            initArrivalAddress(proposition)
            manageOnClickArrival(proposition)
        }
    }

    /**
     * Header for fixed-line sheets. The mode title and the day label are always set. The line code
     * badge is set only when firstLine exists, and the departure-time card only when
     * firstLineDepartureTime exists.
     */
    private fun initFixedLinePeekView(proposition: PFixedLineProposition) {

        val firstMode = proposition.firstMode
        mView.findViewById<TextView>(R.id.tv_fixed_line_type).text = firstMode.title

        val firstLine = proposition.firstLine
        // Text and background colors come from hex strings through Toolbox.hexToColor. With no
        // first line, the code badge keeps its layout text and colors.
        if (firstLine != null) {
            mView.findViewById<TextView>(R.id.tv_fixed_line_code).text = firstLine.code
            mView.findViewById<TextView>(R.id.tv_fixed_line_code).setTextColor(
                Toolbox.hexToColor(firstLine.hexTextColor)
            )
            mView.findViewById<TextView>(R.id.tv_fixed_line_code).setBackgroundColor(
                Toolbox.hexToColor(firstLine.hexColor)
            )
        }

        val firstLineTransportDate = proposition.firstLineDepartureTime
        if (firstLineTransportDate != null) {
            // The card is shown here but never hidden, so a null time leaves it as the layout sets
            // it.
            mView.findViewById<CardView>(R.id.block_fixed_line_transport_date).show()
            mView.findViewById<TextView>(R.id.tv_fixed_line_transport_date).text =
                DateFormatter.formatTime(firstLineTransportDate, DateFormat.SHORT)
        }

        // capitalize upper-cases only the first character of the formatted date, so a weekday
        // formatted in lowercase still starts with a capital.
        mView.findViewById<TextView>(R.id.tv_fixed_line_date).text =
            DateFormatter.formatDateWithDayOfWeek(proposition.pickupDateTime).capitalize()
    }

    /**
     * Pickup block: icon, stop name, time, click handlers on both the icon and the block, then the
     * go-to-stop button.
     */
    private fun initBlockPickupInfo(booking: PBooking) {
        initNodePickupIcon()
        initNodePickupText(booking)
        initNodePickupDate(booking)
        manageOnClickPickup(booking)
        initGoToPickupButton(booking)
    }

    private fun initBlockPickupInfo(proposition: PFixedLineProposition) {
        initNodePickupIcon()
        initNodePickupText(proposition)
        initNodePickupDate(proposition)
        manageOnClickPickup(proposition)
        initGoToPickupButton(proposition)
    }

    /**
     * Dropoff block, with the same steps as pickup except the go-to-stop button.
     */
    private fun initBlockDropoffInfo(booking: PBooking) {
        initNodeDropoffIcon()
        initNodeDropoffText(booking)
        initNodeDropoffDate(booking)
        manageOnClickDropoff(booking)
    }

    private fun initBlockDropoffInfo(proposition: PFixedLineProposition) {
        initNodeDropoffIcon()
        initNodeDropoffText(proposition)
        initNodeDropoffDate(proposition)
        manageOnClickDropoff(proposition)
    }

    private fun initBlockBusDurationTime(booking: PBooking) {
        val busDurationTime = booking.busDuration
        // LABEL_MINUTES is used as a format pattern with the duration as its only argument.
        // Tapping the label reports the whole booking to onClickTripDuration.
        mView.findViewById<TextView>(R.id.tv_bus_ride_duration).text =
            String.format(context.getString(R.string.LABEL_MINUTES), busDurationTime)
        mView.findViewById<TextView>(R.id.tv_bus_ride_duration).setBoldText()
        manageOnClickTripDuration(booking)
    }

    private fun initBlockBusDurationTime(proposition: PFixedLineProposition) {
        // The label shows firstTransportModeDuration, and the same minutes format and bold style
        // as the booking variant apply.
        val firstTransportModeDuration = proposition.firstTransportModeDuration
        mView.findViewById<TextView>(R.id.tv_bus_ride_duration).text =
            String.format(context.getString(R.string.LABEL_MINUTES), firstTransportModeDuration)
        mView.findViewById<TextView>(R.id.tv_bus_ride_duration).setBoldText()
        manageOnClickTripDuration(proposition)
    }

    private fun initBlockIntermediateStops(intermediateStops: ArrayList<PNode>) {
        // Until the user opens the list, no adapter exists, so each call rewires the block from
        // scratch with the new stops. Once an adapter exists, new stops go to refreshData instead.
        if (mRideIntermediateStopsAdapter == null) {
            setInitialIntermediateStopsView(intermediateStops)
        } else {
            updateIntermediateStopsInfo(intermediateStops)
        }
    }

    /**
     * First-time setup. It shows the block, starts collapsed with the 'see' title, and wires the
     * toggle with this stop list.
     */
    private fun setInitialIntermediateStopsView(intermediateStops: ArrayList<PNode>) {
        showBlockIntermediateStops()
        setShowIntermediateStopsTitle()
        hideIntermediateStops()
        manageOnClickIntermediateStops(intermediateStops)
    }

    private fun initWalkingDepartureIcon() {
        mView.findViewById<AppCompatImageView>(R.id.imageView_dot_departure).setImageDrawable(ContextCompat.getDrawable(mView.context, R.drawable.ralbetia_ic_walk_departure))
    }

    private fun initWalkingArrivalIcon() {
        mView.findViewById<AppCompatImageView>(R.id.imageView_dot_arrival).setImageDrawable(ContextCompat.getDrawable(mView.context, R.drawable.ralbetia_ic_walk_arrival))
    }

    /**
     * Shows pickupWaitingTime with the minutes format. It is reached only after
     * initBlockWalkingDepartureInfo found that value positive.
     */
    private fun initWalkingDepartureTime(booking: PBooking) {
        val walkingTime = booking.pickupWaitingTime
        mView.findViewById<TextView>(R.id.tv_walking_time_departure).text =
            String.format(context.getString(R.string.LABEL_MINUTES), walkingTime)
        setTimeTextStyle(mView.findViewById(R.id.tv_walking_time_departure))
    }

    /**
     * Called only after the caller has checked that departureWalkingTime is non-null and above
     * zero.
     */
    private fun initWalkingDepartureTime(proposition: PFixedLineProposition) {
        val walkingTime = proposition.departureWalkingTime
        mView.findViewById<TextView>(R.id.tv_walking_time_departure).text =
            String.format(context.getString(R.string.LABEL_MINUTES), walkingTime)
        setTimeTextStyle(mView.findViewById(R.id.tv_walking_time_departure))
    }

    private fun initWalkingArrivalTime(booking: PBooking) {
        val walkingTime = booking.dropoffWaitingTime
        mView.findViewById<TextView>(R.id.tv_walking_time_arrival).text =
            String.format(context.getString(R.string.LABEL_MINUTES), walkingTime)
        setTimeTextStyle(mView.findViewById(R.id.tv_walking_time_arrival))
    }

    /**
     * Called only after the caller has checked that arrivalWalkingTime is non-null and above zero.
     */
    private fun initWalkingArrivalTime(proposition: PFixedLineProposition) {
        val arrivalWalkingTime = proposition.arrivalWalkingTime
        mView.findViewById<TextView>(R.id.tv_walking_time_arrival).text =
            String.format(context.getString(R.string.LABEL_MINUTES), arrivalWalkingTime)
        setTimeTextStyle(mView.findViewById(R.id.tv_walking_time_arrival))
    }

    /**
     * Bookings show the departure position's address. The proposition variant shows the first
     * departure address's name.
     */
    private fun initDepartureAddress(booking: PBooking) {
        val departureAddress = booking.departurePosition
        mView.findViewById<TextView>(R.id.tv_address_departure).text = departureAddress.address
    }

    private fun initDepartureAddress(proposition: PFixedLineProposition) {
        val departureAddress = proposition.firstDepartureAddress
        mView.findViewById<TextView>(R.id.tv_address_departure).text = departureAddress.name
    }

    /**
     * Bookings show destinationPosition's address. Propositions show the name of
     * lastArrivalAddress.
     */
    private fun initArrivalAddress(booking: PBooking) {
        mView.findViewById<TextView>(R.id.tv_address_arrival).text = booking.destinationPosition.address
    }

    private fun initArrivalAddress(proposition: PFixedLineProposition) {
        mView.findViewById<TextView>(R.id.tv_address_arrival).text = proposition.lastArrivalAddress.name
    }

    private fun initNodePickupIcon() {
        mView.findViewById<AppCompatImageView>(R.id.imageView_node_pickup).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.ralbetia_ic_node_pickup
            )
        )
    }

    private fun initNodeDropoffIcon() {
        mView.findViewById<AppCompatImageView>(R.id.imageView_node_dropoff).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.ralbetia_ic_node_dropoff
            )
        )
    }

    private fun initNodePickupText(booking: PBooking) {
        mView.findViewById<TextView>(R.id.tv_node_pickup).text = booking.pickupNode.name
    }

    private fun initNodePickupText(proposition: PFixedLineProposition) {
        mView.findViewById<TextView>(R.id.tv_node_pickup).text = proposition.pickupNode.name
    }

    private fun initNodeDropoffText(booking: PBooking) {
        mView.findViewById<TextView>(R.id.tv_node_dropoff).text = booking.dropoffNode.name
    }

    private fun initNodeDropoffText(proposition: PFixedLineProposition) {
        mView.findViewById<TextView>(R.id.tv_node_dropoff).text = proposition.dropoffNode.name
    }

    /**
     * The pickup time goes through updateBookingPickupTime, the same writer that updateTopInfoView
     * uses later, so live updates overwrite this text.
     */
    private fun initNodePickupDate(booking: PBooking) {
        updateBookingPickupTime(booking.pickupTime)
        setTimeTextStyle(mView.findViewById(R.id.tv_date_time_pickup))
    }

    /**
     * When firstNoWalkingSection is null, the time text keeps its current content, yet the bold
     * time style is still applied.
     */
    private fun initNodePickupDate(proposition: PFixedLineProposition) {
        val nodePickupDate = proposition.firstNoWalkingSection
        if (nodePickupDate != null) {
            updateBookingPickupTime(nodePickupDate.pickupDateTime)
        }
        setTimeTextStyle(mView.findViewById(R.id.tv_date_time_pickup))
    }

    private fun initNodeDropoffDate(booking: PBooking) {
        mView.findViewById<TextView>(R.id.tv_date_time_dropoff)
            .text = DateFormatter.formatTime(booking.dropoffTime, DateFormat.SHORT)
        setTimeTextStyle(mView.findViewById(R.id.tv_date_time_dropoff))
    }

    /**
     * Pickup and dropoff times both come from the first section without walking, so the dropoff
     * shown is that section's dropoff.
     */
    private fun initNodeDropoffDate(proposition: PFixedLineProposition) {
        val nodeDropoffDate = proposition.firstNoWalkingSection
        if (nodeDropoffDate != null) {
            mView.findViewById<TextView>(R.id.tv_date_time_dropoff)
                .text = DateFormatter.formatTime(nodeDropoffDate.dropoffDateTime, DateFormat.SHORT)
        }
        setTimeTextStyle(mView.findViewById(R.id.tv_date_time_dropoff))
    }

    /**
     * Resets the button text, icon and click. The click sends the pickup node to
     * onClickGoToPickup.
     */
    private fun initGoToPickupButton(booking: PBooking) {
        initGoToPickupButtonText()
        initGoToPickupButtonIcon()
        manageOnClickGoToPickup(booking)
    }

    private fun initGoToPickupButton(proposition: PFixedLineProposition) {
        initGoToPickupButtonText()
        initGoToPickupButtonIcon()
        manageOnClickGoToPickup(proposition)
    }

    private fun initGoToPickupButtonText() {
        mView.findViewById<PUIButtonSecondarySmall>(R.id.btn_go_to_pickup).text =
            context.getString(R.string.ACTION_GO_TO_STOP)
    }

    /**
     * Places the tinted arrow in the left slot. The padding of 10 is in pixels, because
     * compoundDrawablePadding takes pixels.
     */
    private fun initGoToPickupButtonIcon() {
        val drawable =
            Toolbox.tint(context, R.drawable.ic_arrow_go, R.color.colorPrimary)
        mView.findViewById<PUIButtonSecondarySmall>(R.id.btn_go_to_pickup)
            .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        mView.findViewById<PUIButtonSecondarySmall>(R.id.btn_go_to_pickup).compoundDrawablePadding =
            10
    }

    /**
     * The pickup node is read inside the lambda at click time, from the booking captured when the
     * listener was set.
     */
    private fun manageOnClickGoToPickup(booking: PBooking) {
        mView.findViewById<PUIButtonSecondarySmall>(R.id.btn_go_to_pickup).setOnClickListener {
            val nodePickup = booking.pickupNode
            listener.onClickGoToPickup(nodePickup, it.stringTag())
        }
    }

    private fun manageOnClickGoToPickup(proposition: PFixedLineProposition) {
        mView.findViewById<PUIButtonSecondarySmall>(R.id.btn_go_to_pickup).setOnClickListener {
            val nodePickup = proposition.pickupNode
            listener.onClickGoToPickup(nodePickup, it.stringTag())
        }
    }

    private fun hideBlockIntermediateStops() {
        // Called at construction, so the stops block stays out of view until updateTripMapInfo
        // supplies stops.
        mView.findViewById<ConstraintLayout>(R.id.block_intermediate_stops).hide()
    }

    private fun showBlockIntermediateStops() {
        mView.findViewById<ConstraintLayout>(R.id.block_intermediate_stops).show()
    }

    private fun setShowIntermediateStopsTitle() {
        // Title used while the list is collapsed; hideIntermediateStops switches back to it.
        mView.findViewById<PUIButtonTextSmall>(R.id.btn_intermediate_stops_title).text =
            context.getString(R.string.ACTION_SEE_STOP)
    }

    private fun setHideIntermediateStopsTitle() {
        mView.findViewById<PUIButtonTextSmall>(R.id.btn_intermediate_stops_title).text =
            context.getString(R.string.ACTION_HIDE_STOP)
    }

    private fun updateIntermediateStopsInfo(intermediateStops: ArrayList<PNode>) {
        // Because of the ?. call, this does nothing while the adapter is null.
        // initBlockIntermediateStops routes here only once the adapter is set.
        mRideIntermediateStopsAdapter?.refreshData(intermediateStops)
    }

    private fun manageOnClickIntermediateStops(intermediateStops: ArrayList<PNode>) {
        // Wires the expand/collapse toggle. The arrow drawable and its animator are created on
        // every wiring, and isOpen is a local captured by the listener, so each rewiring starts
        // collapsed. The listener keeps the stop list it was given here.
        val drawable =
            Toolbox.tint(context, R.drawable.ic_rotated_arrow, R.color.colorPrimary)
        mView.findViewById<PUIButtonTextSmall>(R.id.btn_intermediate_stops_title)
            .setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        mView.findViewById<PUIButtonTextSmall>(
            R.id.btn_intermediate_stops_title
        ).compoundDrawablePadding = 10
        // ObjectAnimator drives the drawable's setLevel through the "level" property, from 0 to
        // 10000 (the full Drawable level range) in 100 ms. How the arrow reacts depends on the
        // drawable resource.
        val animator =
            ObjectAnimator.ofInt(drawable, "level", 0, 10000).setDuration(100)

        var isOpen = false
        mView.findViewById<PUIButtonTextSmall>(R.id.btn_intermediate_stops_title)
            .setOnClickListener {
                // Flips the state first, then acts on the new value, so the first tap opens and
                // reverse() plays the level back toward 0.
                isOpen = !isOpen
                if (isOpen) {
                    showIntermediateStops(intermediateStops)
                    animator.start()
                } else {
                    hideIntermediateStops()
                    animator.reverse()
                }
            }
    }

    /**
     * Each open builds a new adapter from the captured list and sets a new LinearLayoutManager,
     * replacing whatever the RecyclerView had.
     */
    private fun showIntermediateStops(intermediateStops: ArrayList<PNode>) {
        mView.findViewById<RecyclerView>(R.id.recyclerView_intermediate_stops).show()
        setHideIntermediateStopsTitle()
        initIntermediateStopsView(intermediateStops)
    }

    /**
     * Used both at first wiring and on collapse. It removes the list view and restores the 'see'
     * title.
     */
    private fun hideIntermediateStops() {
        mView.findViewById<RecyclerView>(R.id.recyclerView_intermediate_stops).remove()
        setShowIntermediateStopsTitle()
    }

    private fun initIntermediateStopsView(intermediateStops: ArrayList<PNode>) {

        // The only place the adapter field is assigned, so the field stays null until the first
        // open.
        mRideIntermediateStopsAdapter = RideIntermediateStopAdapter(context, intermediateStops)
        mView.findViewById<RecyclerView>(R.id.recyclerView_intermediate_stops).layoutManager =
            LinearLayoutManager(context)
        mView.findViewById<RecyclerView>(R.id.recyclerView_intermediate_stops).adapter =
            mRideIntermediateStopsAdapter
    }

    private fun initBookingCommentButton(booking: PBooking) {
        // A comment counted as present by isNotNullOrEmpty gets the filled icon tinted
        // colorPrimaryDark. Otherwise the button shows the driver-indications label with the add
        // icon. The !! on getDrawable throws if the drawable cannot be loaded.
        if (booking.comment.isNotNullOrEmpty()) {
            mView.findViewById<PUIButtonTextIcon>(R.id.btn_booking_comment).text =
                booking.comment.replaceAllCharsAfter("\n", "...")
            mView.findViewById<PUIButtonTextIcon>(R.id.btn_booking_comment).updateStartIcon(
                ContextCompat.getDrawable(context, R.drawable.ic_comment_filled)!!,
                ContextCompat.getColor(context, R.color.colorPrimaryDark)
            )
        } else {
            mView.findViewById<PUIButtonTextIcon>(R.id.btn_booking_comment).text =
                context.getString(R.string.ACTION_DRIVER_INDICATIONS)
            mView.findViewById<PUIButtonTextIcon>(R.id.btn_booking_comment).updateStartIcon(
                ContextCompat.getDrawable(context, R.drawable.ic_comment_add)!!,
                ContextCompat.getColor(context, R.color.ralbetiaColor2Black)
            )
        }

        // Shown in both cases. The click always passes the booking captured here, even after
        // updateBookingComment changes the label.
        mView.findViewById<PUIButtonTextIcon>(R.id.btn_booking_comment).show()
        manageBookingCommentButton(booking)
    }

    private fun manageBookingCommentButton(booking: PBooking) {
        mView.findViewById<PUIButtonTextIcon>(R.id.btn_booking_comment).setOnClickListener {
            listener.onClickBookingComment(booking, it.stringTag())
        }
    }

    private fun initPaymentInfoButton(booking: PBooking) {
        // Sets a fixed label and the pass icon. This is reached only when payment is enabled.
        mView.findViewById<PUIButtonTextIcon>(R.id.btn_payment_info).text =
            context.getString(R.string.ACTION_PAYMENT_HISTORY)
        mView.findViewById<PUIButtonTextIcon>(R.id.btn_payment_info).updateStartIcon(
            ContextCompat.getDrawable(context, R.drawable.ic_pass)!!,
            ContextCompat.getColor(context, R.color.puiColorTextMain)
        )
        mView.findViewById<PUIButtonTextIcon>(R.id.btn_payment_info).show()
        managePaymentInfoButton(booking)
    }

    private fun managePaymentInfoButton(booking: PBooking) {
        mView.findViewById<PUIButtonTextIcon>(R.id.btn_payment_info).setOnClickListener {
            // analyticsManager is nullable. When it is null, tracking is skipped but the listener
            // still receives the booking.
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, context.getString(R.string.PAYMENT_DETAILS))
            listener.onClickPaymentInfo(booking)
        }
    }

    /**
     * Shared style for every time and walking-minutes label: dark color, bold, 16 sp. The textSize
     * setter takes scaled pixels.
     */
    private fun setTimeTextStyle(timeTextView: TextView) {
        timeTextView.setTextColor(ContextCompat.getColor(context, R.color.ralbetiaColor2Black))
        timeTextView.setBoldText()
        timeTextView.textSize = 16f
    }

    /**
     * Only the proposition path calls this, passing the fixed-line information string.
     */
    private fun initInfoToolTip(text: String) {
        mView.findViewById<PUIToolTipInformation>(R.id.upcoming_tooltip_info).show()
        mView.findViewById<PUIToolTipInformation>(R.id.upcoming_tooltip_info)
            .initToolTipText(text)
    }

    /* --------------------------------------------------------------------------------------------------------------- */
    /* Utils --------------------------------------------------------------------------------------------------------- */
    /* --------------------------------------------------------------------------------------------------------------- */

    private fun showBlockWalkingDepartureInfo() {
        // Shows the six views of the walk-to-pickup segment: block, dot, minutes, address and both
        // dashed lines. It does not restore the pickup node margin that the hide counterpart
        // zeroes.
        mView.findViewById<ConstraintLayout>(R.id.block_departure_info).show()
        mView.findViewById<AppCompatImageView>(R.id.imageView_dot_departure).show()
        mView.findViewById<TextView>(R.id.tv_walking_time_departure).show()
        mView.findViewById<TextView>(R.id.tv_address_departure).show()
        mView.findViewById<DashedLineView>(R.id.dashedLine_to_pickup).show()
        mView.findViewById<DashedLineView>(R.id.dashedLine_to_departure).show()
    }

    private fun showBlockWalkingArrivalInfo() {
        mView.findViewById<ConstraintLayout>(R.id.block_arrival_info).show()
        mView.findViewById<AppCompatImageView>(R.id.imageView_dot_arrival).show()
        mView.findViewById<TextView>(R.id.tv_walking_time_arrival).show()
        mView.findViewById<TextView>(R.id.tv_address_arrival).show()
        mView.findViewById<DashedLineView>(R.id.dashedLine_arrival).show()
    }

    /**
     * Removes the same six views and also zeroes block_pickup_node's right margin.
     */
    private fun hideBlockWalkingDepartureInfo() {
        mView.findViewById<ConstraintLayout>(R.id.block_departure_info).remove()
        mView.findViewById<AppCompatImageView>(R.id.imageView_dot_departure).remove()
        mView.findViewById<TextView>(R.id.tv_walking_time_departure).remove()
        mView.findViewById<TextView>(R.id.tv_address_departure).remove()
        mView.findViewById<DashedLineView>(R.id.dashedLine_to_pickup).remove()
        mView.findViewById<DashedLineView>(R.id.dashedLine_to_departure).remove()
        mView.findViewById<ConstraintLayout>(R.id.block_pickup_node)
            .setMargins(right = 0)
    }

    /**
     * Arrival counterpart with five views, since it has a single dashed line, and no margin
     * change.
     */
    private fun hideBlockWalkingArrivalInfo() {
        mView.findViewById<ConstraintLayout>(R.id.block_arrival_info).remove()
        mView.findViewById<AppCompatImageView>(R.id.imageView_dot_arrival).remove()
        mView.findViewById<TextView>(R.id.tv_walking_time_arrival).remove()
        mView.findViewById<TextView>(R.id.tv_address_arrival).remove()
        mView.findViewById<DashedLineView>(R.id.dashedLine_arrival).remove()
    }

    /**
     * The pickup icon and the pickup block both call onClickPickup with the same node, so a tap on
     * either gives the same result.
     */
    private fun manageOnClickPickup(booking: PBooking) {
        manageOnClickPickupIcon(booking)
        manageOnClickPickupNode(booking)
    }

    private fun manageOnClickPickup(proposition: PFixedLineProposition) {
        manageOnClickPickupIcon(proposition)
        manageOnClickPickupNode(proposition)
    }

    private fun manageOnClickDropoff(booking: PBooking) {
        manageOnClickDropoffIcon(booking)
        manageOnClickDropoffNode(booking)
    }

    private fun manageOnClickDropoff(proposition: PFixedLineProposition) {
        manageOnClickDropoffIcon(proposition)
        manageOnClickDropoffNode(proposition)
    }

    /**
     * The departure dot and the address block both report the departure position.
     */
    private fun manageOnClickDeparture(booking: PBooking) {
        manageOnClickDepartureIcon(booking)
        manageOnClickDepartureAddress(booking)
    }

    private fun manageOnClickDeparture(proposition: PFixedLineProposition) {
        manageOnClickDepartureIcon(proposition)
        manageOnClickDepartureAddress(proposition)
    }

    private fun manageOnClickArrival(booking: PBooking) {
        manageOnClickArrivalIcon(booking)
        manageOnClickArrivalAddress(booking)
    }

    private fun manageOnClickArrival(proposition: PFixedLineProposition) {
        manageOnClickArrivalIcon(proposition)
        manageOnClickArrivalAddress(proposition)
    }

    private fun manageOnClickDepartureAddress(booking: PBooking) {
        mView.findViewById<ConstraintLayout>(R.id.block_departure_info)
            .setOnClickListener { listener.onClickDeparture(booking.departurePosition) }
    }

    /**
     * The proposition variant reports firstDepartureAddress.position, where bookings report
     * departurePosition.
     */
    private fun manageOnClickDepartureAddress(proposition: PFixedLineProposition) {
        mView.findViewById<ConstraintLayout>(R.id.block_departure_info)
            .setOnClickListener { listener.onClickDeparture(proposition.firstDepartureAddress.position) }
    }

    private fun manageOnClickDepartureIcon(booking: PBooking) {
        mView.findViewById<AppCompatImageView>(R.id.imageView_dot_departure)
            .setOnClickListener { listener.onClickDeparture(booking.departurePosition) }
    }

    private fun manageOnClickDepartureIcon(proposition: PFixedLineProposition) {
        mView.findViewById<AppCompatImageView>(R.id.imageView_dot_departure)
            .setOnClickListener { listener.onClickDeparture(proposition.firstDepartureAddress.position) }
    }

    /**
     * Arrival taps go to onClickDestination, with destinationPosition for bookings and
     * lastArrivalAddress.position for propositions.
     */
    private fun manageOnClickArrivalAddress(booking: PBooking) {
        mView.findViewById<ConstraintLayout>(R.id.block_arrival_info)
            .setOnClickListener { listener.onClickDestination(booking.destinationPosition) }
    }

    private fun manageOnClickArrivalAddress(proposition: PFixedLineProposition) {
        mView.findViewById<ConstraintLayout>(R.id.block_arrival_info)
            .setOnClickListener { listener.onClickDestination(proposition.lastArrivalAddress.position) }
    }

    private fun manageOnClickArrivalIcon(booking: PBooking) {
        mView.findViewById<AppCompatImageView>(R.id.imageView_dot_arrival)
            .setOnClickListener { listener.onClickDestination(booking.destinationPosition) }
    }

    private fun manageOnClickArrivalIcon(proposition: PFixedLineProposition) {
        mView.findViewById<AppCompatImageView>(R.id.imageView_dot_arrival)
            .setOnClickListener { listener.onClickDestination(proposition.lastArrivalAddress.position) }
    }

    private fun manageOnClickPickupNode(booking: PBooking) {
        mView.findViewById<ConstraintLayout>(R.id.block_pickup_node).setOnClickListener {
            val nodePickup = booking.pickupNode
            listener.onClickPickup(nodePickup, it.stringTag())
        }
    }

    private fun manageOnClickPickupNode(proposition: PFixedLineProposition) {
        mView.findViewById<ConstraintLayout>(R.id.block_pickup_node).setOnClickListener {
            val nodePickup = proposition.pickupNode
            listener.onClickPickup(nodePickup, it.stringTag())
        }
    }

    private fun manageOnClickPickupIcon(booking: PBooking) {
        mView.findViewById<AppCompatImageView>(R.id.imageView_node_pickup).setOnClickListener {
            val nodePickup = booking.pickupNode
            listener.onClickPickup(nodePickup, it.stringTag())
        }
    }

    private fun manageOnClickPickupIcon(proposition: PFixedLineProposition) {
        mView.findViewById<AppCompatImageView>(R.id.imageView_node_pickup).setOnClickListener {
            val nodePickup = proposition.pickupNode
            listener.onClickPickup(nodePickup, it.stringTag())
        }
    }

    /**
     * The dropoff block and the dropoff icon both send the dropoff node and the tapped view's tag.
     */
    private fun manageOnClickDropoffNode(booking: PBooking) {
        mView.findViewById<ConstraintLayout>(R.id.block_dropoff_node).setOnClickListener {
            val nodeDropoff = booking.dropoffNode
            listener.onClickDropoff(nodeDropoff, it.stringTag())
        }
    }

    private fun manageOnClickDropoffNode(proposition: PFixedLineProposition) {
        mView.findViewById<ConstraintLayout>(R.id.block_dropoff_node).setOnClickListener {
            val nodeDropoff = proposition.dropoffNode
            listener.onClickDropoff(nodeDropoff, it.stringTag())
        }
    }

    private fun manageOnClickDropoffIcon(booking: PBooking) {
        mView.findViewById<AppCompatImageView>(R.id.imageView_node_dropoff).setOnClickListener {
            val nodeDropoff = booking.dropoffNode
            listener.onClickDropoff(nodeDropoff, it.stringTag())
        }
    }

    private fun manageOnClickDropoffIcon(proposition: PFixedLineProposition) {
        mView.findViewById<AppCompatImageView>(R.id.imageView_node_dropoff)
            .setOnClickListener {
                val nodeDropoff = proposition.dropoffNode
                listener.onClickDropoff(nodeDropoff, it.stringTag())
            }
    }

    /**
     * The duration label is the only trip-level tap. Bookings and propositions go to separate
     * onClickTripDuration overloads.
     */
    private fun manageOnClickTripDuration(booking: PBooking) {
        mView.findViewById<TextView>(R.id.tv_bus_ride_duration).setOnClickListener {
            listener.onClickTripDuration(booking)
        }
    }

    private fun manageOnClickTripDuration(proposition: PFixedLineProposition) {
        mView.findViewById<TextView>(R.id.tv_bus_ride_duration).setOnClickListener {
            listener.onClickTripDuration(proposition)
        }
    }

    /* --------------------------------------------------------------------------------------------------------------- */
    /* Getters/Setters ----------------------------------------------------------------------------------------------- */
    /* --------------------------------------------------------------------------------------------------------------- */

    val rideDateTimeInfoView: RideWaitingDateTimeInfoView
        get() = mRideWaitingDateTimeInfoView

    /**
     * The same object the constructor added to the parent.
     */
    val view: View
        get() = mView

    /**
     * Forwards the bus profile, which may be null, to the driver view.
     */
    private fun updateDriverInfo(driverInfo: PBusProfile?) {
        mRideDriverInfoView.updateDriverInfo(driverInfo)
    }

    private fun updateOnBoardTimeLeftInfo(dropoffTimeRemaining: Int) {
        mRideWaitingDateTimeInfoView.updateOnBoardTimeLeftInfo(dropoffTimeRemaining)
    }

    /**
     * Writes the pickup time into the pickup stop row first, then lets the date-time view update
     * itself from the same info.
     */
    private fun updateBookingPickupTimeInfo(bookingInfo: PCurrentBookingInfo) {
        updateBookingPickupTime(bookingInfo.pickupTime)
        mRideWaitingDateTimeInfoView.updateBookingPickupTimeInfo(bookingInfo)
    }

    /**
     * Shared by construction and live updates. DateFormat.SHORT selects the locale's short time
     * style.
     */
    private fun updateBookingPickupTime(pickupTime: Date) {
        mView.findViewById<TextView>(R.id.tv_date_time_pickup).text =
            DateFormatter.formatTime(pickupTime, DateFormat.SHORT)
    }

    /**
     * The button is disabled rather than removed, and its elevation is set to 3.
     */
    private fun disableCommentBookingButton() {
        mView.findViewById<PUIButtonTextIcon>(R.id.btn_booking_comment).disable()
        mView.findViewById<PUIButtonTextIcon>(R.id.btn_booking_comment).elevation = 3f
    }

    /**
     * Used only once the passenger is onboard. A non-blank comment keeps the button visible but
     * disabled; a blank one removes it.
     */
    private fun manageCommentBookingViewState(comment: String) {
        if (!comment.isBlank()) {
            disableCommentBookingButton()
        } else {
            mView.findViewById<PUIButtonTextIcon>(R.id.btn_booking_comment).remove()
        }
    }

    /**
     * Entry point for live booking state. Both helper views are rebuilt on every call, then driver
     * info is pushed whatever the status. INITIAL updates the pickup times and decides the call
     * button. ONBOARD shows the time left, removes the call button and handles the comment button.
     * Other statuses change nothing more. Example: ONBOARD with an empty comment removes the
     * comment button.
     */
    fun updateTopInfoView(bookingInfo: PCurrentBookingInfo, comment: String?) {
        setBookingDateTimeInfoView()
        setBookingDriverInfoView()

        updateDriverInfo(bookingInfo.busProfile)
        when (bookingInfo.passengerStatus) {
            PassengerStatus.INITIAL -> {
                updateBookingPickupTimeInfo(bookingInfo)
                initCallDriverButtonIfNeeded(bookingInfo.busProfile?.driverInfo)
            }
            PassengerStatus.ONBOARD -> {
                updateOnBoardTimeLeftInfo(bookingInfo.dropoffRemainingTime)
                hideCallDriverButton()
                // A null comment leaves the comment button as it is.
                if (comment != null) {
                    manageCommentBookingViewState(comment)
                }
            }
            else -> {
                //Do nothing
            }
        }
    }

    fun updateTripMapInfo(intermediateStops: ArrayList<PNode>?) {
        // A null list is ignored, so the stops block stays hidden or keeps its previous stops.
        if (intermediateStops != null) {
            initBlockIntermediateStops(intermediateStops)
        }
    }

    fun updateBookingComment(comment: String) {
        // Relabels the comment button without changing its visibility or click listener. This
        // check uses isBlank, so a whitespace-only comment gets the add label here. The filled
        // icon is tinted puiColorInformationExternalLines.
        if (!comment.isBlank()) {
            mView.findViewById<PUIButtonTextIcon>(R.id.btn_booking_comment).text = comment.replaceAllCharsAfter("\n", "...")
            mView.findViewById<PUIButtonTextIcon>(R.id.btn_booking_comment).updateStartIcon(
                ContextCompat.getDrawable(context, R.drawable.ic_comment_filled)!!,
                ContextCompat.getColor(context, R.color.puiColorInformationExternalLines)
            )
        } else {
            mView.findViewById<PUIButtonTextIcon>(R.id.btn_booking_comment).text = context.getString(R.string.ACTION_DRIVER_INDICATIONS)
            mView.findViewById<PUIButtonTextIcon>(R.id.btn_booking_comment).updateStartIcon(
                ContextCompat.getDrawable(context, R.drawable.ic_comment_add)!!,
                ContextCompat.getColor(context, R.color.ralbetiaColor2Black)
            )
        }
    }

    fun updateBookingTags(booking: PBooking) {
        // Relies on mBookingInfoTagView, which both constructors set.
        mBookingInfoTagView.updateBookingTagsInfo(booking)
    }
}
