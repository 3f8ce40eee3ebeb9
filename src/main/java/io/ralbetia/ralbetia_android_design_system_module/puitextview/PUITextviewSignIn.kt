/*
 * A TextView built inside a ContextThemeWrapper for the sign-in style that draws its text
 * underlined; the shorter constructors pass null attributes and zero style to the three-argument
 * one, so the underline is set once.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import io.ralbetia.ralbetia_android_design_system_module.R

class PUITextviewSignIn : TextView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitSignIn), attributeSet, defStyle) {
        initUnderline()
    }

    private fun initUnderline() {
        // OR-ing adds only the underline bit and keeps any paint flags already set.
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
}
