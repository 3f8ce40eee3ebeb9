/*
 * Screen where the user picks the booking search's date or dates and a time, or asks for the next
 * available service. On creation it reads the shared booking search state. The multidate switch
 * appears only when the territory enables it. The stored search decides between single and
 * multi-date mode before the time picker is seeded with the first requested date. The activity
 * receives picker events as both delegates and uses them to enable the confirm button and to send
 * analytics. Confirm writes the dates, the time restriction and the DATE request type back to the
 * search service. The ASAP button writes the current moment with NEXT_SERVICE. Both buttons then
 * close the screen.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime

import android.os.Bundle

import com.kizitonwose.calendarview.model.CalendarDay

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.time.TimePickerDelegate
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.time.TimePickerView
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.views.DatePickerView
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.services.RequestType
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag

import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.activity_search_date_time_picker.*

class SearchDateTimePickerActivity : ActivityNode(), DatePickerDelegate, TimePickerDelegate {

    private lateinit var mTimePickerView: TimePickerView
    private lateinit var mDatePickerView: DatePickerView
    override val name: String = "Activity_DATE_SELECTION"
    // Screen label sent with every analytics call from this activity.
    private val SCREEN_NAME = PVXAnalyticsManager.Screen.DATE_TIME.rawValue()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_date_time_picker)
        // The non-null assertion throws if the theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.TITLE_DATE_AND_TIME)
        initView()
    }

    private fun initView() {
        if (ParametersManager.currentTerritoryParams.bookingFeatures.multidate.isEnable) {
            block_multidate.show()
            initSwitchMultidate()
        }
        if (Ralbetia.bookingSearchService.search.isMultidate()) {
            initMultidateView()
        } else {
            initSingleDateView()
        }
        initTimePickerView()
        initAsapButton()
        initValidateButton()
    }

    private fun initSingleDateView() {
        // Shrinks the stored request list to its first date, so three multidate days become one.
        // first() throws on an empty list, so at least one stored date is required.
        Ralbetia.bookingSearchService.search.requestedDates = listOf(Ralbetia.bookingSearchService.search.requestedDates.first())
        initDatePickerView()
        showAsapButton()
        mDatePickerView.setSingleSelectionMode()
    }

    private fun initMultidateView() {
        initDatePickerView()
        hideAsapButton()
        mDatePickerView.setMultipleSelectionMode()
    }

    private fun initDatePickerView() {
        mDatePickerView = DatePickerView(
            this,
            block_date_picker,
            ArrayList(Ralbetia.bookingSearchService.search.requestedDates),
            this
        )
        mDatePickerView.disableWeekMode()
    }

    private fun initSwitchMultidate() {
        switch_multidate.isChecked = Ralbetia.bookingSearchService.search.isMultidate()
        tv_switch_multidate.text = getString(R.string.LABEL_MULTIPLE_DATE)
        manageOnClickMultidateSwitch()
    }

    private fun initTimePickerView() {
        mTimePickerView = TimePickerView(
            this,
            block_time_picker,
            Ralbetia.bookingSearchService.search.requestedDates.first(),
            Ralbetia.bookingSearchService.search.timeRestriction,
            this
        )
    }

    private fun initValidateButton() {
        btn_validate.text = getString(R.string.ACTION_CONFIRM)
        manageOnClickValidateButton()
    }

    private fun initAsapButton() {
        btn_asap.text = getString(R.string.ACTION_ASAP)
        manageOnClickAsapButton()
    }

    private fun updateConfirmButtonState() {
        // Enabled only for a non-null, non-empty selection: null or an empty list gives false, and
        // one selected day gives true.
        btn_validate.isEnabled = !(mDatePickerView.selectedDates?.isNullOrEmpty() ?: true)
    }

    private fun manageOnClickMultidateSwitch() {
        switch_multidate.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // A fresh picker is built for multi-select and then emptied, so the user starts
                // with no days chosen before the state update below.
                initMultidateView()
                mDatePickerView.clearDates()
            } else {
                // Switching back keeps only the first stored date, not the days picked in the
                // calendar, because those are written to the service only on confirm.
                initSingleDateView()
            }
            updateConfirmButtonState()
        }
    }

    private fun manageOnClickValidateButton() {
        btn_validate.setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())
            setSearchDate()
            // finish() runs even when setSearchDate wrote nothing.
            finish()
        }
    }

    private fun manageOnClickAsapButton() {
        btn_asap.setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())
            setSearchAsSoonAsPossible()
            finish()
        }
    }

    private fun showAsapButton() {
        btn_asap.show()
    }

    private fun hideAsapButton() {
        btn_asap.remove()
    }

    private fun setSearchDate() {
        // With no dates in the picker the search service is left unchanged.
        if (mDatePickerView.dates.isNotEmpty()) {
            val dates = mDatePickerView.dates
            val time = mTimePickerView.getTime()
            val timeRestriction = mTimePickerView.getTimeRestriction()
            // The single picked time is passed together with the whole date list.
            Ralbetia.bookingSearchService.setDates(DateFormatter.formatDatesWithTime(dates, time))
            Ralbetia.bookingSearchService.setTimeRestriction(timeRestriction)
            Ralbetia.bookingSearchService.setRequestType(RequestType.DATE)
        }
    }

    // Only the dates and the request type are written; the stored time restriction stays as it
    // was.
    private fun setSearchAsSoonAsPossible() {
        Ralbetia.bookingSearchService.setDates(listOf(Date()))
        Ralbetia.bookingSearchService.setRequestType(RequestType.NEXT_SERVICE)
    }

    // Both selection callbacks refresh Confirm so its state follows the picker; only selection is
    // also tracked.
    override fun onDaySelected(day: CalendarDay) {
        updateConfirmButtonState()
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, getString(R.string.DATE))
    }

    override fun onDayDeselected(day: CalendarDay) {
        updateConfirmButtonState()
    }

    override fun onPickerHourChanged(hourChanged: Date, timeRestrictionType: TimeRestrictionType) {
        Ralbetia.analyticsManager?.track(
            SCREEN_NAME,
            PAnalyticsManager.EventType.SELECT,
            hashMapOf(PAnalyticsManager.DataType.ITEM.content to hourChanged)
        )
    }

    override fun onPickerMinuteChanged(minutesChanged: Date, timeRestrictionType: TimeRestrictionType) {
        Ralbetia.analyticsManager?.track(
            SCREEN_NAME,
            PAnalyticsManager.EventType.SELECT,
            hashMapOf(PAnalyticsManager.DataType.ITEM.content to minutesChanged)
        )
    }

    // AM/PM changes are not tracked.
    override fun onPickerAMPMChanged(time: Date, timeRestrictionType: TimeRestrictionType) {
    }

    override fun onPickerTimeRestrictionTypeChanged(timeRestrictionType: TimeRestrictionType, time: Date) {
        // Records the TIME label rather than the new restriction or time value.
        Ralbetia.analyticsManager?.track(
            SCREEN_NAME,
            PAnalyticsManager.EventType.SELECT,
            hashMapOf(PAnalyticsManager.DataType.ITEM.content to getString(R.string.TIME))
        )
    }
}
