/*
 * Builds a time picker from number wheels for hour, minute, AM/PM and time restriction type, and
 * makes it the only child of the given parent. Construction fills the restriction wheel, sets the
 * hour range and AM/PM wheel from the device's 24-hour setting, and shows the given date's time.
 * Listeners are attached last, after those initial values are in place. Every wheel change sends
 * the delegate the time rebuilt from all the wheels, plus the restriction type. Callers can also
 * read getTime and getTimeRestriction directly.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime.date.time

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView

import io.ralbetia.padamvx.R
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.format2Digits
import io.ralbetia.utils.remove
import io.ralbetia.utils.setRange
import io.ralbetia.utils.show

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.joda.time.DateTime

class TimePickerView(private val context: Context,
                     parent: ViewGroup,
                     private val date: Date,
                     private val setRestrictionType: TimeRestrictionType,
                     private val listener: TimePickerDelegate? = null) {

    private val view = LayoutInflater.from(context).inflate(R.layout.view_time_picker, parent, false)
    private val restrictionsType = TimeRestrictionType.stringValues(context)
    /**
     * Read once at construction, so a later change to the system setting does not affect this
     * picker.
     */
    private var isDateFormat24H = DateFormat.is24HourFormat(context)

    init {
        parent.removeAllViews() // Clear previous content before adding the picker
        parent.addView(view)
        initView()
    }

    private fun initView() {
        initTimeRestrictionType()
        initSeparator()
        initTimePicker()
        manageListener()
    }

    /**
     * Ranges are set before setTime because a NumberPicker clamps a value to its current range.
     * Setting 23 hours on an unranged wheel would not stick.
     */
    private fun initTimePicker() {
        if (isDateFormat24H) {
            set24hourFormat()
        } else {
            setAMPMFormat()
        }
        initMinutesPicker()
        setTime()
    }

    private fun initTimeRestrictionType() {
        view.findViewById<NumberPicker>(R.id.nb_picker_time_restriction).apply {
            // The wheel starts at 0, so its value equals the enum ordinal. getTimeRestriction maps
            // the value back through values(), which relies on the labels being listed in enum
            // order.
            maxValue = restrictionsType.size - 1
            displayedValues = restrictionsType.toTypedArray()
            value = setRestrictionType.ordinal
        }
    }

    private fun initSeparator() {
        view.findViewById<TextView>(R.id.tv_time_separator).text = ":"
    }

    private fun setTime() {
        val time = DateTime(date)
        setHour(time)
        setMinutes(time)
        if (!isDateFormat24H)
            setAMPM(time)
    }

    private fun setHour(time: DateTime) {
        // Converts 0–23 to 1–12 in 12-hour mode: 0 gives (0+11)%12+1 = 12, 12 gives 23%12+1 = 12,
        // and 13 gives 24%12+1 = 1.
        view.findViewById<NumberPicker>(R.id.nb_picker_hours).value =
                if (isDateFormat24H) time.hourOfDay().get() else (time.hourOfDay().get() + 11) % 12 + 1
    }

    private fun setMinutes(time: DateTime) {
        view.findViewById<NumberPicker>(R.id.nb_picker_minutes).value =
                time.minuteOfHour().get()
    }

    private fun setAMPM(time: DateTime) {
        // The US locale keeps the marker as AM or PM whatever the device language. The result, 0
        // for AM and 1 for PM, matches the wheel labels.
        val format = SimpleDateFormat("hh:mm a", Locale.US)
        val value = if (format.format(time.toDate()).contains("AM"))
            0
        else
            1
        view.findViewById<NumberPicker>(R.id.nb_picker_AM_PM).value = value
    }

    private fun set24hourFormat() {
        hideAMPMPicker()
        // In 24-hour mode the hour wheel holds raw hours of day and the AM/PM wheel is taken out
        // of the layout.
        initHoursPicker(0, 23)
    }

    private fun setAMPMFormat() {
        showAMPMPicker()
        // In 12-hour mode the hour wheel has no 0, and the AM/PM wheel decides the half of the
        // day.
        initHoursPicker(1, 12)
        initAMPMPicker()
    }

    private fun initHoursPicker(minValue: Int, maxValue: Int) {
        view.findViewById<NumberPicker>(R.id.nb_picker_hours).apply {
            setRange(minValue, maxValue)
            format2Digits()
        }
    }

    private fun initMinutesPicker() {
        view.findViewById<NumberPicker>(R.id.nb_picker_minutes).apply {
            setRange(0, 59)
            format2Digits()
        }
    }

    private fun hideAMPMPicker() {
        view.findViewById<NumberPicker>(R.id.nb_picker_AM_PM).remove()
    }

    private fun showAMPMPicker() {
        view.findViewById<NumberPicker>(R.id.nb_picker_AM_PM).show()
    }

    private fun initAMPMPicker() {
        view.findViewById<NumberPicker>(R.id.nb_picker_AM_PM).apply {
            // Two positions, 0 and 1, labelled AM and PM in that order, the same order setAMPM and
            // getTime use.
            maxValue = 1
            displayedValues = arrayOf("AM", "PM")
        }
    }

    /**
     * Each listener ignores the old and new values it is given and rereads every wheel. The
     * delegate therefore always gets the full current time, not just the wheel that moved.
     */
    private fun manageListener() {
        manageOnChangeHoursPicker()
        manageOnChangeMinutesPicker()
        manageOnChangeAMPMPicker()
        manageOnChangeTimeRestrictionTypePicker()
    }

    private fun manageOnChangeHoursPicker() {
        view.findViewById<NumberPicker>(R.id.nb_picker_hours)
                .setOnValueChangedListener { _, _, _ ->
                    listener?.onPickerHourChanged(getTime(), getTimeRestriction())
                }
    }

    private fun manageOnChangeMinutesPicker() {
        view.findViewById<NumberPicker>(R.id.nb_picker_minutes)
                .setOnValueChangedListener { _, _, _ ->
                    listener?.onPickerMinuteChanged(getTime(), getTimeRestriction())
                }
    }

    private fun manageOnChangeTimeRestrictionTypePicker() {
        view.findViewById<NumberPicker>(R.id.nb_picker_time_restriction)
                .setOnValueChangedListener { _, _, _ ->
                    listener?.onPickerTimeRestrictionTypeChanged(getTimeRestriction(), getTime())
                }
    }

    private fun manageOnChangeAMPMPicker() {
        view.findViewById<NumberPicker>(R.id.nb_picker_AM_PM)
                .setOnValueChangedListener { _, _, _ ->
                    listener?.onPickerAMPMChanged(getTime(), getTimeRestriction())
                }
    }

    /**
     * Only the hour, minute and, in 12-hour mode, AM/PM index are passed to buildTime. The date
     * part of the constructor's date is not passed here.
     */
    fun getTime(): Date {
        val hours = view.findViewById<NumberPicker>(R.id.nb_picker_hours).value
        val minutes = view.findViewById<NumberPicker>(R.id.nb_picker_minutes).value
        return if (isDateFormat24H) {
            DateFormatter.buildTime(hours, minutes)
        } else {
            val amPM = view.findViewById<NumberPicker>(R.id.nb_picker_AM_PM).value
            DateFormatter.buildTime(hours, minutes, amPM) // 0 AM 1 PM
        }
    }

    fun getTimeRestriction(): TimeRestrictionType {
        // This value indexes values() directly, so it must stay within 0 to restrictionsType.size
        // - 1, as initTimeRestrictionType sets.
        val valueTimeRestrictionType = view.findViewById<NumberPicker>(R.id.nb_picker_time_restriction).value
        return TimeRestrictionType.values()[valueTimeRestrictionType]
    }
}
