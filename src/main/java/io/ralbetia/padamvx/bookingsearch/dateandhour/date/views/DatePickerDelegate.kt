/*
 * Declares one callback through which a date picker reports a chosen calendar day.
 */
package io.ralbetia.padamvx.bookingsearch.dateandhour.date.views

import com.kizitonwose.calendarview.model.CalendarDay

interface DatePickerDelegate {
    fun onDaySelected(day: CalendarDay)
}
