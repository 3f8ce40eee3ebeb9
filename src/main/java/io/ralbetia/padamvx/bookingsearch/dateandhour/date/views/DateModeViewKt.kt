@file:JvmName("DateModeViewKt")

package io.ralbetia.padamvx.bookingsearch.dateandhour.date.views

import java.util.Locale
import org.threeten.bp.DayOfWeek
import org.threeten.bp.temporal.WeekFields

/**
 * Returns all seven days starting at the locale's first day, e.g. Sunday-first yields SUNDAY,
 * MONDAY, ..., SATURDAY.
 */
fun daysOfWeekFromLocale(): Array<DayOfWeek> {
    val firstDayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek
    val daysOfWeek = DayOfWeek.values()
    // Order `daysOfWeek` array so that firstDayOfWeek is at index 0.
    // Only necessary if firstDayOfWeek != DayOfWeek.MONDAY which has ordinal 0.
    return if (firstDayOfWeek != DayOfWeek.MONDAY) {
        val rhs = daysOfWeek.sliceArray(firstDayOfWeek.ordinal..daysOfWeek.indices.last)
        val lhs = daysOfWeek.sliceArray(0 until firstDayOfWeek.ordinal)
        // Sunday (ordinal 6) gives rhs [SUNDAY] and lhs MONDAY..SATURDAY.
        rhs + lhs
    } else {
        daysOfWeek
    }
}
