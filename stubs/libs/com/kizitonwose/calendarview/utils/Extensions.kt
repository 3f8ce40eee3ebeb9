// Stand-in for kizitonwose CalendarView 0.3.x utils (com.kizitonwose.calendarview.utils).
package com.kizitonwose.calendarview.utils

import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

val LocalDate.yearMonth: YearMonth get() = YearMonth.of(year, month)
val YearMonth.next: YearMonth get() = plusMonths(1)
val YearMonth.previous: YearMonth get() = minusMonths(1)
