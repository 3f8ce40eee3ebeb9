/*
 * Maps a payment mode to its localized label from string resources. CREDIT, CB and ONBOARD each
 * get a label, and every other mode yields null.
 */
@file:JvmName("VXToolboxKt")

package io.ralbetia.padamvx.utils

import android.content.Context
import io.ralbetia.models.backend.PPayment
import io.ralbetia.padamvx.R

fun PPayment.Mode.displayName(context: Context): String?
{
    return when(this)
    {
        PPayment.Mode.CREDIT -> context.getString(R.string.LABEL_CREDITS)
        PPayment.Mode.CB -> context.getString(R.string.LABEL_CB)
        PPayment.Mode.ONBOARD -> context.getString(R.string.LABEL_PAY_ONBOARD)
        else -> null
    }
}
