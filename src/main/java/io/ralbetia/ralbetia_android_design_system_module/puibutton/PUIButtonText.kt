/*
 * AppCompatButton with no behavior of its own, styled by the RalbetiaUIKitButtonText theme. The
 * attribute set and default style attribute are forwarded unchanged, or null and 0 when absent, so
 * attributes written in the layout still override what the theme supplies.
 */
package io.ralbetia.ralbetia_android_design_system_module.puibutton

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * Button themed by RalbetiaUIKitButtonText, applied through the wrapped context in each constructor.
 */
class PUIButtonText  : AppCompatButton {
    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonText), null, 0)
    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonText), attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonText), attributeSet, defStyle)
}
