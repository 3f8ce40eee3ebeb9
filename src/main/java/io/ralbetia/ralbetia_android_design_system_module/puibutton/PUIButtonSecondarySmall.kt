/*
 * AppCompatButton whose size and look come only from the RalbetiaUIKitButtonSecondarySmall theme.
 * It keeps no state. Each constructor passes the attribute set and default style attribute
 * straight through, or null and 0 when the caller gives none, so layout attributes can still
 * override the themed values.
 */
package io.ralbetia.ralbetia_android_design_system_module.puibutton

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * Button themed by RalbetiaUIKitButtonSecondarySmall, applied through the wrapped context in each
 * constructor.
 */
class PUIButtonSecondarySmall : AppCompatButton {
    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonSecondarySmall), null, 0)
    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonSecondarySmall), attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonSecondarySmall), attributeSet, defStyle)
}
