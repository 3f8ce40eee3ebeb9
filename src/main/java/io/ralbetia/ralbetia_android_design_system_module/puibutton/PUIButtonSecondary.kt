/*
 * AppCompatButton with no state or methods of its own; all styling comes from the
 * RalbetiaUIKitButtonSecondary theme. The attribute set and default style attribute are forwarded
 * as given, so values written in the layout still take precedence over the theme.
 */
package io.ralbetia.ralbetia_android_design_system_module.puibutton

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * Button themed by RalbetiaUIKitButtonSecondary, applied the same way whichever constructor is used.
 */
class PUIButtonSecondary : AppCompatButton {
    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonSecondary), null, 0)
    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonSecondary), attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonSecondary), attributeSet, defStyle)
}
