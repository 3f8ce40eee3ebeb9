// Stand-in for kizitonwose CalendarView 0.3.x (com.kizitonwose.calendarview), not served by Maven:
// the model of the calendar (days, months, their owners and layout styles) over org.threeten.bp.
package com.kizitonwose.calendarview.model

import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

enum class DayOwner { PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH }

/** Which months get the previous month's days in their first row. */
enum class InDateStyle { ALL_MONTHS, FIRST_MONTH, NONE }

/** How the last row (END_OF_ROW) or the whole six-row grid (END_OF_GRID) is filled with the next month's days. */
enum class OutDateStyle { END_OF_ROW, END_OF_GRID, NONE }

enum class ScrollMode { CONTINUOUS, PAGED }

data class CalendarDay(val date: LocalDate, val owner: DayOwner) {
    val day: Int get() = date.dayOfMonth
}

/** One page of the calendar: a month's rows of seven days (or, without boundaries, maxRowCount weeks). */
data class CalendarMonth(val yearMonth: YearMonth, val weekDays: List<List<CalendarDay>>) {
    val year: Int get() = yearMonth.year
    val month: Int get() = yearMonth.monthValue
}
