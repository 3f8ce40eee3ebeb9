/*
 * Image button whose look comes entirely from the RalbetiaUIKitButtonIcon theme, so a layout needs
 * no style attribute. It extends AppCompatImageButton and shows an image rather than text. The
 * constructors only forward the attribute set and default style attribute, with null and 0 as
 * defaults.
 */
package io.ralbetia.ralbetia_android_design_system_module.puibutton

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageButton

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * Image button themed by RalbetiaUIKitButtonIcon through the wrapped context in each constructor.
 */
@Deprecated(message = "PUIButtonIcon is deprecated, please think about using pui2.puibutton.PUIButtonIconPrimary")
class PUIButtonIcon : AppCompatImageButton {

    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonIcon), null, 0)
    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonIcon), attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonIcon), attributeSet, defStyle)
}
