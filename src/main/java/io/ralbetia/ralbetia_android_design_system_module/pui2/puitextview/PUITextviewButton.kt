/*
 * Text view styled as a button: each constructor wraps the given context in a ContextThemeWrapper
 * with the RalbetiaUIKit2TextviewButton style as its theme. The layout attributes and the default
 * style attribute (0 when not given) are passed through unchanged.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView

import io.ralbetia.ralbetia_android_design_system_module.R

class PUITextviewButton : AppCompatTextView {
    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewButton), null, 0)

    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewButton), attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewButton), attributeSet, defStyle)
}
