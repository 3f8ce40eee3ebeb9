package io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * The view's context is wrapped in RalbetiaUIKit2TextviewSection, so that theme applies even when no
 * style attribute is set in XML. Every constructor wraps it the same way.
 */
class PUITextviewSection : AppCompatTextView {
    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewSection), null, 0)
    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewSection), attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewSection), attributeSet, defStyle)
}
