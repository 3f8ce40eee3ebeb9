/*
 * Contract for a date-selection mode: its view, display name, request type, time restriction and
 * chosen date.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime

import android.view.View

import io.ralbetia.services.RequestType
import io.ralbetia.services.TimeRestrictionType

import java.util.Date

interface DateMode {

    fun getView(): View

    fun getName(): String

    fun getRequestType(): RequestType

    fun getTimeRestrictionType(): TimeRestrictionType

    fun getDate(): Date

}
