/*
 * Kotlin extensions that resolve a colour resource id through ContextCompat: one returns the
 * colour, the other applies it to a TextView's text.
 */
@file:JvmName("SearchDateTimePickerActivityKt")

package io.ralbetia.padamvx.bookingsearch.dateandtime

import android.content.Context
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun Context.getColorCompat(@ColorRes color: Int) = ContextCompat.getColor(this, color)

fun TextView.setTextColorRes(@ColorRes color: Int) = setTextColor(context.getColorCompat(color))
