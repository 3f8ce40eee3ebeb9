/*
 * Lets a user choose a new date and time for an existing booking and then search for replacement
 * rides. onCreate reads the booking from a serialized HashMap extra and builds the booking
 * thumbnail, the date view, the time view and the validate button. Calendar and picker callbacks
 * compare each choice with the booking's original values, store the result in two flags and then
 * re-evaluate the button. A tap on the enabled button collapses both views, shows a loading dialog
 * and runs the change-booking search, which either opens the propositions page or shows an error
 * dialog.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.kizitonwose.calendarview.model.CalendarDay
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewTitle
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.DatePickerDelegate
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.time.TimePickerDelegate
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.views.ChangeTimeView
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking.views.ChangeDateView
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable
import java.text.DateFormat
import java.util.Date
import org.threeten.bp.DateTimeUtils

/**
 * Implements both picker delegates, so the date view and the time view send their selection
 * callbacks straight to this activity.
 */
class ChangeBookingDateSearchActivity : ActivityNode(), DatePickerDelegate, TimePickerDelegate {

    override val name = "Activity_MODIFY_BOOKING"

    private lateinit var booking: PBooking
    private lateinit var changeDateView: ChangeDateView
    private lateinit var changeTimeView: ChangeTimeView
    /**
     * The button is enabled while either flag is true; both start false, so the button starts
     * disabled.
     */
    private var dateIsModified = false
    private var timeIsModified = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_booking_date)
        @Suppress("UNCHECKED_CAST")
        val extras = intent.getSerializableExtra("extra-hashmap") as HashMap<String, Any>
        // booking is lateinit and every init method reads it, so it has to be assigned before
        // initView runs.
        booking = extras[EXTRA_BOOKING] as PBooking

        // The views depend on booking, so they are built only after it is assigned.
        initView()
    }

    /**
     * All four picker callbacks follow the same pattern: update the time flag for the given
     * restriction type, then refresh the button.
     */
    override fun onPickerHourChanged(hourChanged: Date, timeRestrictionType: TimeRestrictionType) {
        updateBookingTime(timeRestrictionType, hourChanged)
        updateValidateButtonState()
    }

    override fun onPickerMinuteChanged(minutesChanged: Date, timeRestrictionType: TimeRestrictionType) {
        updateBookingTime(timeRestrictionType, minutesChanged)
        updateValidateButtonState()
    }

    override fun onPickerTimeRestrictionTypeChanged(timeRestrictionType: TimeRestrictionType, time: Date) {
        updateBookingTime(timeRestrictionType, time)
        updateValidateButtonState()
    }

    override fun onPickerAMPMChanged(time: Date, timeRestrictionType: TimeRestrictionType) {
        updateBookingTime(timeRestrictionType, time)
        updateValidateButtonState()
    }

    private fun initView() {
        initBookingInfoView()
        initDateView()
        initTimePickerView()
        // This runs last, after both views exist, so the click handler it may attach can safely
        // call reduceView on them.
        initValidationButton()
    }

    private fun initBookingInfoView() {
        initBookingTitle()
        BookingThumbnailView(
                context = this,
                parent = findViewById(R.id.block_change_booking_booking_info),
                booking = booking
        )
    }

    private fun initBookingTitle() {
        findViewById<PUITextviewTitle>(R.id.tv_booking_title).text = getString(R.string.LABEL_MY_ACTUAL_BOOKING)
    }

    private fun initDateView() {
        changeDateView = ChangeDateView(
                context = this,
                parent = findViewById(R.id.block_change_date),
                initialBookingDate = booking.pickupTime,
                listener = this
        )
    }

    override fun onDaySelected(day: CalendarDay) {
        // CalendarDay.date is a LocalDate, and toSqlDate turns it into a java.sql.Date (a Date
        // subclass) for the formatter and the views.
        val date = DateTimeUtils.toSqlDate(day.date)
        changeDateView.updateDate(date)
        // The view is first set to the chosen day, and updateBookingDate then puts it back to the
        // initial date if the day matches the booking.
        updateBookingDate(date)
        updateValidateButtonState()
    }

    /**
     * Deselecting a day leaves dateIsModified and the button as they were.
     */
    override fun onDayDeselected(day: CalendarDay) {}

    private fun updateBookingDate(date: Date) {
        // Dates are compared through their formatted text in the SHORT style, so two instants on the same
        // formatted day count as unmodified and the view falls back to the original booking date.
        if (DateFormatter.formatDate(booking.pickupTime, DateFormat.SHORT) == DateFormatter.formatDate(date, DateFormat.SHORT)) {
            dateIsModified = false
            changeDateView.setInitialtDate()
        } else {
            dateIsModified = true
            changeDateView.updateDate(date)
        }
    }

    private fun initTimePickerView() {
        changeTimeView = ChangeTimeView(
                context = this,
                parent = findViewById(R.id.block_change_time),
                initialPickupTime = booking.pickupTime,
                initialDropoffTime = booking.dropoffTime,
                listener = this
        )
    }

    /**
     * Only the field matching the restriction type is compared with the booking, so choosing a
     * time equal to the original clears timeIsModified while a changed date stays recorded in
     * dateIsModified; either change enables the button.
     */
    private fun updateBookingTime(timeRestrictionType: TimeRestrictionType, time: Date) {
        when (timeRestrictionType) {
            TimeRestrictionType.DEPARTURE -> {
                // Only the SHORT formatted time is compared. For example, a picker value of 08:30
                // on any day against a pickup at 08:30 counts as unchanged.
                if (DateFormatter.formatTime(booking.pickupTime, DateFormat.SHORT) != (DateFormatter.formatTime(time, DateFormat.SHORT))) {
                    timeIsModified = true
                    changeTimeView.updatePickupTime(time)
                } else {
                    timeIsModified = false
                    changeTimeView.setInitialBookingTime()
                }
            }

            TimeRestrictionType.ARRIVAL -> {
                if (DateFormatter.formatTime(booking.dropoffTime, DateFormat.SHORT) != (DateFormatter.formatTime(time, DateFormat.SHORT))) {
                    timeIsModified = true
                    changeTimeView.updateDropoffTime(time)
                } else {
                    timeIsModified = false
                    changeTimeView.setInitialBookingTime()
                }
            }

            else -> {}
        }
    }

    private fun initValidationButton() {
        // No choice has been made yet, so both flags are false and this call disables the button.
        updateValidateButtonState()
        findViewById<PUIButtonPrimary>(R.id.btn_change_booking_validate).text = getString(R.string.ACTION_SEARCH)
    }

    private fun updateValidateButtonState() {
        val validateButton = findViewById<PUIButtonPrimary>(R.id.btn_change_booking_validate)
        validateButton.apply {
            if (dateIsModified || timeIsModified) {
                enable()
                // The listener is attached on each enable; setOnClickListener replaces any earlier
                // listener, so handlers do not pile up.
                initValidationButtonOnClick()
            } else {
                disable()
            }
        }
    }

    private fun initValidationButtonOnClick() {
        findViewById<PUIButtonPrimary>(R.id.btn_change_booking_validate).setOnClickListener {
            // Reduce changeDate & changeTime
            changeDateView.reduceView()
            changeTimeView.reduceView()
            // Change reservation search request
            changeBookingSearch(Toolbox.showLoadingDialog(this))
        }
    }

    private fun changeBookingSearch(loading: AlertDialog) {
        // The date comes from the date view and the time from the time view, whichever of them
        // changed, so an unchanged part keeps the booking's value.
        val pickupTime = DateFormatter.formatDateWithTime(changeDateView.getDate(), changeTimeView.getTime())
        // On success, the booking, the request id, the searched datetime, the restriction type and
        // the propositions are bundled and sent to the propositions node. On failure, an error
        // dialog with an OK action is shown.
        Ralbetia.api.changeBookingSearch(
                bookingId = booking.id,
                datetime = pickupTime,
                timeRestrictionType = changeTimeView.getTypeRestriction(),
                success = { requestInfo, propositions ->
                    loading.dismiss()
                    hashMapOf<String, Any>(
                            EXTRA_TEST to booking,
                            EXTRA_REQUEST_ID to requestInfo.id,
                            EXTRA_DATE_SEARCH to pickupTime,
                            EXTRA_RESTRICTION_TYPE to changeTimeView.getTypeRestriction(),
                            EXTRA_PROPOSITIONS to propositions
                    ).let { navigateTo(Nodes.modifyBookingPropositionsPage, it) }
                },
                failure = { error, _ ->
                    loading.dismiss()
                    Toolbox.showErrorDialog(this, error, null, getString(R.string.ACTION_OK))
                }
        )
    }

    /**
     * These are the keys of the serialized HashMap used both for the incoming booking and for the
     * extras passed to the propositions page.
     */
    companion object {
        /**
         * The booking is forwarded under this key, not under EXTRA_BOOKING.
         */
        private const val EXTRA_TEST = "extra-test"
        private const val EXTRA_PROPOSITIONS = "extra-propositions"
        private const val EXTRA_BOOKING = "extra-booking"
        private const val EXTRA_DATE_SEARCH = "extra-date-search"
        private const val EXTRA_RESTRICTION_TYPE = "extra-restriction-type"
        private const val EXTRA_REQUESTED_SEATS = "extra-requested-seats"
        private const val EXTRA_REQUEST_ID = "extra-request-id"
    }
}
