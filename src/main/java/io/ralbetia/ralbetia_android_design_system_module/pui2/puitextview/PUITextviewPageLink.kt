/*
 * Text view styled as a page link: each constructor themes the context with
 * RalbetiaUIKit2TextviewPageLink and then underlines the text. The layout attributes and the
 * default style attribute are passed through unchanged.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView

import io.ralbetia.ralbetia_android_design_system_module.R

class PUITextviewPageLink : AppCompatTextView {
    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewPageLink), null, 0) {
        initUnderline()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewPageLink), attributeSet, 0) {
        initUnderline()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewPageLink), attributeSet, defStyle) {
        initUnderline()
    }

    /**
     * ORing in UNDERLINE_TEXT_FLAG keeps the paint flags that are already set, such as
     * anti-aliasing, while adding the underline.
     */
    private fun initUnderline() {
        this.paintFlags = this.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
}
