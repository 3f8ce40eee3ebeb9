package io.ralbetia.models.backend.parameters

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Compares calendar days as formatted in the default time zone, so two instants hours apart can
 * still match.
 */
fun Date.isSameDay(from: Date): Boolean {
    val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
    return simpleDateFormat.format(this) == simpleDateFormat.format(from)
}

fun compareDateDays(from: Date, to: Date): Boolean {
    val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
    return simpleDateFormat.format(from) == simpleDateFormat.format(to)
}

fun List<Date>.containsDay(of: Date): Boolean {
    for (d in this) {
        if (d.isSameDay(of))
            return true
    }
    return false
}

/**
 * True when any date in between falls on the same calendar day as and; an empty list gives false.
 */
fun compareDays(between: List<Date>, and: Date): Boolean {
    for (d in between) {
        if (compareDateDays(d, and))
            return true
    }
    return false
}

/**
 * Keeps dates at or after now, so earlier times of today are dropped.
 */
fun List<Date>.futuresOnly(): List<Date> {
    val futures = arrayListOf<Date>()
    for (d in this) {
        if (d >= Date())
            futures.add(d)
    }
    return futures
}

/**
 * getDaysDifference is absolute, so past dates also pass; this keeps every date in from.
 */
fun excludePastDays(from: List<Date>): List<Date> {
    val futureDates = arrayListOf<Date>()
    for (d in from) {
        val difference = getDaysDifference(Date(), d)
        if (difference >= 0)
            futureDates.add(d)
    }
    return futureDates
}

/**
 * Whole days between the two dates, truncated and unsigned; 36 hours apart gives 1.
 */
fun getDaysDifference(date1: Date, date2: Date): Long {
    val diffTime = Math.abs(date2.time - date1.time)
    return TimeUnit.DAYS.convert(diffTime, TimeUnit.MILLISECONDS)
}
