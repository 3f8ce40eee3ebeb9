/*
 * Wraps a month header cell for the calendar library and exposes its week-day row layout, which is
 * looked up once when the container is built.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime.date.calendar

import android.view.View
import android.widget.LinearLayout

import com.kizitonwose.calendarview.ui.ViewContainer

import io.ralbetia.padamvx.R

class MonthViewContainer(view: View) : ViewContainer(view) {
    val calendarWeekDays: LinearLayout = view.findViewById(R.id.block_calendar_week_days)
}
