@file:JvmName("DateAndTimePickerViewKt")

package io.ralbetia.padamvx.bookingsearch.dateandtime

import java.util.Locale

import org.threeten.bp.DayOfWeek
import org.threeten.bp.temporal.WeekFields

/**
 * Returns the seven days starting at the default locale's first day of the week.
 */
fun daysOfWeekFromLocale(): Array<DayOfWeek> {
    val firstDayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek
    val daysOfWeek = DayOfWeek.values()
    // Order `daysOfWeek` array so that firstDayOfWeek is at index 0.
    // Only necessary if firstDayOfWeek != DayOfWeek.MONDAY which has ordinal 0.
    return if (firstDayOfWeek != DayOfWeek.MONDAY) {
        // For a Sunday-first locale (ordinal 6) this gives [SUNDAY] and lhs gives
        // MONDAY..SATURDAY, so the result starts with SUNDAY.
        val rhs = daysOfWeek.sliceArray(firstDayOfWeek.ordinal..daysOfWeek.indices.last)
        val lhs = daysOfWeek.sliceArray(0 until firstDayOfWeek.ordinal)
        rhs + lhs
    } else {
        daysOfWeek
    }
}
