package io.ralbetia.ralbetia_android_design_system_module.puiedittext

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * PUIKit EditText basic
 */
class PUIEdittextLarge @JvmOverloads constructor(
		context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = R.style.RalbetiaUIKitLargeEditText
) : EditText(context, attrs, defStyle, defStyleRes)
