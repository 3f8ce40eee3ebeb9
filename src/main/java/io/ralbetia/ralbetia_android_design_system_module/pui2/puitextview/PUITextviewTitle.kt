/*
 * Text view for titles that swaps the caller's context for a theme wrapper before the superclass
 * constructor runs, so the title theme backs every attribute the superclass resolves. The three
 * constructors differ only in the attribute set and default style attribute they forward, and none
 * of them adds behavior.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * Wraps the context in RalbetiaUIKit2TextviewTitle so title styling applies without an XML style
 * attribute.
 */
class PUITextviewTitle : AppCompatTextView {
    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewTitle), null, 0)
    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewTitle), attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewTitle), attributeSet, defStyle)
}
