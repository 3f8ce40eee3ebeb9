/*
 * Callbacks through which a time picker reports each wheel change, passing the time currently
 * shown on the wheels together with the chosen time restriction type.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime.date.time

import io.ralbetia.services.TimeRestrictionType

import java.util.Date

interface TimePickerDelegate {
    fun onPickerHourChanged(hourChanged: Date, timeRestrictionType: TimeRestrictionType)
    fun onPickerMinuteChanged(minutesChanged: Date, timeRestrictionType: TimeRestrictionType)
    fun onPickerAMPMChanged(time: Date, timeRestrictionType: TimeRestrictionType)
    fun onPickerTimeRestrictionTypeChanged(timeRestrictionType: TimeRestrictionType, time: Date)
}
