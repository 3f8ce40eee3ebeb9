/*
 * Framework Button, not AppCompatButton, that takes its appearance only from the
 * RalbetiaUIKitButtonPickup theme. It keeps no state. The constructors pass null and 0 when no
 * attribute set or default style attribute is given, and otherwise pass the caller's values
 * through.
 */
package io.ralbetia.ralbetia_android_design_system_module.puibutton

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

import androidx.appcompat.view.ContextThemeWrapper

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * Button themed by RalbetiaUIKitButtonPickup, applied through the wrapped context in every
 * constructor.
 */
class PUIButtonPickup : Button {
    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonPickup), null, 0)
    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonPickup), attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonPickup), attributeSet, defStyle)
}
