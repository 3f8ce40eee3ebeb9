package io.ralbetia.services

import android.content.Context
import io.ralbetia.utils.getString

/**
 * Each constant holds a string-resource key rather than display text; stringValues resolves those
 * keys in declaration order, giving departure first.
 */
enum class TimeRestrictionType(val value: String) {
    DEPARTURE("LABEL_TIME_RESTRICTION_DEPARTURE"),
    ARRIVAL("LABEL_TIME_RESTRICTION_ARRIVAL");

    companion object {
        fun stringValues(context: Context): ArrayList<String> {
            val retVal = arrayListOf<String>()
            values().forEach {
                retVal.add(
                        getString(context, it.value))
            }
            return retVal
        }
    }
}
