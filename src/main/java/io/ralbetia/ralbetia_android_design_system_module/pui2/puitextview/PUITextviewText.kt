/*
 * Text view for body text whose theme comes from a wrapper around the caller's context. Once the
 * superclass constructor has finished, init reads the PUITextview styleable from the XML
 * attributes. When isSecondary is true, it replaces the themed text color with a color resource.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * Wraps the context in RalbetiaUIKit2TextviewText. An isSecondary attribute switches the text to the
 * gray color.
 */
class PUITextviewText @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyle: Int = 0) : AppCompatTextView(ContextThemeWrapper(context,
        R.style.RalbetiaUIKit2TextviewText), attributeSet, defStyle) {

    init {
        initView(attributeSet)
    }

    private fun initView(attributeSet: AttributeSet?) {
        // A view built in code has no attribute set and skips this step, so it keeps the themed
        // color.
        if (attributeSet != null) {
            val typedArray = context.obtainStyledAttributes(
                    attributeSet, R.styleable.PUITextview, 0, 0)
            val isSecondary = typedArray.getBoolean(
                    R.styleable.PUITextview_isSecondary, false)
            initText(isSecondary)
        }
    }

    /**
     * Only true acts here. False leaves the color from the theme or from an XML textColor
     * unchanged.
     */
    private fun initText(isSecondary: Boolean) {
        if (isSecondary) {
            setTextColor(
                    ContextCompat.getColor(context,
                            R.color.ralbetiaColor2TextGray))
        }
    }

}
