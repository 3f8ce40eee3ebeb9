/*
 * Wraps one calendar day cell for the calendar library and turns taps on it into select or
 * deselect calls on the DatePickerDelegate. The selected flag lives on the cell view itself. The
 * click handler reads day, so day must be assigned before the first tap can arrive.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime.date.calendar

import android.view.View
import android.widget.TextView

import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.ui.ViewContainer

import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.DatePickerDelegate

class DayViewContainer(private val listener: DatePickerDelegate,
                       view: View,
                       private val isMultipleSelection: Boolean = false) : ViewContainer(view) {

    lateinit var day: CalendarDay // Set when this container is bound.
    val textView: TextView = view.findViewById(R.id.tv_calendar_day)

    init {
        initView()
    }

    private fun initView() {
        manageOnClickDay()
    }

    private fun manageOnClickDay() {
        view.setOnClickListener {
            // In single selection mode an already selected day stays selected
            if (isMultipleSelection || !it.isSelected) {
                it.isSelected = !it.isSelected
            }
            // This branch reports the state after the toggle. In single selection mode, a tap on
            // an already selected day calls onDaySelected again instead of deselecting it.
            if (it.isSelected) {
                listener.onDaySelected(day)
            } else {
                listener.onDayDeselected(day)
            }
        }
    }
}
