/*
 * Builds a combined date and time picker inside a given container and exposes the choice through
 * DateMode. Construction inflates the layout and makes it the container's only child. It then
 * styles the info row and the time title, and creates the time picker, seeded with the given date
 * and restriction, and the date picker in their own blocks. After that the getters read live from
 * those two pickers. getDate merges the first selected day with the picked time,
 * getTimeRestrictionType asks the time picker, and the request type is fixed to DATE.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.time.TimePickerView
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.views.DatePickerView
import io.ralbetia.services.RequestType
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.Toolbox

import java.util.Date

class DateAndTimePickerView(
    private val context: Context,
    parent: ViewGroup,
    private val date: Date,
    private val timeRestrictionType: TimeRestrictionType
) : DateMode {

    /**
     * Inflated without attaching so the init block can first empty the parent and then add it. It
     * is declared before init, so it already exists when init runs.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_date_time_picker, parent, false)
    private lateinit var mDate: Date
    private val name: String = context.getString(R.string.ACTION_IGNORE)
    private lateinit var datePickerView: DatePickerView
    private lateinit var timePickerView: TimePickerView

    init {
        // Any views the container held before are discarded, leaving this picker as its sole
        // child.
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    override fun getRequestType(): RequestType = RequestType.DATE

    override fun getTimeRestrictionType(): TimeRestrictionType = timePickerView.getTimeRestriction()

    override fun getDate(): Date {
        val dates = datePickerView.dates
        val time = timePickerView.getTime()
        // With no selected day the current date is used, so a date is always returned and only its
        // time part comes from the picker.
        val date = dates.firstOrNull() ?: Date()
        return DateFormatter.formatDateWithTime(date, time).also { mDate = it }
    }

    override fun getView(): View {
        return view
    }

    override fun getName(): String = name

    private fun initView() {
        initDateSelectionInfo()
        initTimePicker()
        initDatePicker()
    }

    private fun initDateSelectionInfo() {
        initDateSelectionInfoText()
        initDateSelectionIcon()
    }

    private fun initDateSelectionInfoText() {
        view.findViewById<TextView>(R.id.tv_date_selection_info).textSize = 13f
        view.findViewById<TextView>(R.id.tv_date_selection_info).setTextColor(ContextCompat.getColor(context, R.color.colorTextBlue))
    }

    private fun initDateSelectionIcon() {
        val calendarIcon = Toolbox.tint(context, R.drawable.ic_calendar, R.color.colorTextBlue)
        view.findViewById<ImageView>(R.id.imageView_date_selection).setImageDrawable(calendarIcon)
    }

    private fun initDatePicker() {
        datePickerView = DatePickerView(context, view.findViewById<ConstraintLayout>(R.id.block_date_picker))
    }

    private fun initTimePicker() {
        initTimePickerTitle()
        timePickerView = TimePickerView(context, view.findViewById<ConstraintLayout>(R.id.block_time_picker), date, timeRestrictionType)
    }

    private fun initTimePickerTitle() {
        view.findViewById<TextView>(R.id.tv_time_picker_title).text = context.getString(R.string.LABEL_TIME_RESTRICTION_DEPARTURE)
        view.findViewById<TextView>(R.id.tv_time_picker_title).typeface = Typeface.DEFAULT_BOLD
        view.findViewById<TextView>(R.id.tv_time_picker_title).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
    }

}
