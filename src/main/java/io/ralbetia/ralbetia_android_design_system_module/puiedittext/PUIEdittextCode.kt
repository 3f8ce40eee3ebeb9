/*
 * Declares an EditText subclass whose default style resource is R.style.RalbetiaUIKitCodeEditText,
 * with JvmOverloads generating the constructors used from code and layout inflation.
 */
package io.ralbetia.ralbetia_android_design_system_module.puiedittext

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

import io.ralbetia.ralbetia_android_design_system_module.R

class PUIEdittextCode @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = R.style.RalbetiaUIKitCodeEditText
) : EditText(context, attrs, defStyle, defStyleRes)
