/*
 * Callbacks fired when a calendar day is selected or deselected.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime

import com.kizitonwose.calendarview.model.CalendarDay

interface DatePickerDelegate {

    fun onDaySelected(day: CalendarDay)

    fun onDayDeselected(day: CalendarDay)

}
