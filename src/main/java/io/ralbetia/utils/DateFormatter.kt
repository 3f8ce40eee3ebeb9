package io.ralbetia.utils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.joda.time.DateTime

/**
 * A class that handles the date formatting according to the locale variables / time and other useful data
 */
class DateFormatter {

    // Only static methods
    companion object {

        // Formats a date to something readable for our JSON web service (date formatted to ISO 8601)
        fun formatForJSON(date: Date): String {
            // No seconds or zone are written, and the default time zone is used, so 14:05:59
            // becomes "...T14:05".
            val s = SimpleDateFormat("yyyy-MM-dd'T'HH:mm")
            return s.format(date)
        }

        // Formats a date to the right format
        fun formatDate(date: Date, format: Int): String {
            return (DateFormat.getDateInstance(format)).format(date)
        }

        // Formats from a string to a java date
        fun formatDate(date: String): Date? {
            // ZZZZZ accepts offsets such as +01:00; a string that does not match throws rather
            // than returning null.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
            return formatter.parse(date)
        }

        // Formats a time
        fun formatTime(date: Date, format: Int): String {
            return (DateFormat.getTimeInstance(format)).format(date)
        }

        fun formatDateWithoutYear(date: Date): String {
            return SimpleDateFormat("dd/MM", Locale.getDefault()).format(date)

        }

        fun formatDateWithDayOfWeek(date: Date): String {
            return SimpleDateFormat("EEEE dd MMMM").format(date)
        }

        fun formatDateHourMinute(date: Date): String {
            return SimpleDateFormat("HH:mm").format(date)
        }


        // Builds a new time
        fun buildTime(hours: Int, minutes: Int, amPm: Int): Date {
            // Formatting
            // amPm == 0 => AM
            var ampm = "AM"
            if (amPm != 0) {
                ampm = "PM"
            }

            // Hours are read on a 12-hour clock, so buildTime(9, 5, 1) gives 21:05 on the epoch
            // day, not today.
            val date = SimpleDateFormat("h:mm a", Locale.US).parse("$hours:$minutes $ampm")
            if (date != null) {
                return date
            }
            return Date()
        }

        /**
         * Only hour and minute change; seconds and milliseconds keep the current time's values.
         */
        fun buildTime(hours: Int, minutes: Int): Date {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, hours)
            calendar.set(Calendar.MINUTE, minutes)
            return calendar.time
        }

        /**
         * A negative duration moves back; formatCurrentDate(-30) is thirty minutes ago.
         */
        fun formatCurrentDate(duration: Int, type: Int = Calendar.MINUTE): Date {
            val calendar = Calendar.getInstance()
            calendar.add(type, duration)
            return calendar.time
        }

        // Takes a date and time object and returns a date with the time set properly
        fun formatDateWithTime(date: Date, time: Date): Date {
            val dateTime = DateTime(time)

            // Milliseconds are kept from date, not from time.
            val dateComplete = DateTime(date).
                    withHourOfDay(dateTime.hourOfDay)
                    .withMinuteOfHour(dateTime.minuteOfHour).withSecondOfMinute(dateTime.secondOfMinute).toDate()

            return dateComplete
        }

        fun formatDatesWithTime(dates: List<Date>, time: Date): List<Date> {
            val datesToGive = ArrayList<Date>()
            for (date in dates) {
                datesToGive.add(formatDateWithTime(date, time))
            }
            return datesToGive
        }

    }


}
