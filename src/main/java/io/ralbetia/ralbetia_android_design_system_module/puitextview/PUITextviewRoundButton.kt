/*
 * Provides a TextView themed with R.style.RalbetiaUIKitRound whose three constructors each end in
 * initView. initView hands a background color to setAccessibleColor. That method sets a text color
 * from PUIKitToolbox.determineContrastedColor only when the color equals one of four primary
 * palette colors; otherwise the themed text color stays.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat

import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox

/**
 * PUIKit TextView Button Round
 */
class PUITextviewRoundButton : TextView {

    /**
     * Base constructor
     */
    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitRound), null, 0) {
        initView()
    }

    /**
     * Service constructor
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitRound), attributeSet, 0) {
        initView()
    }

    /**
     * Full constructor
     */
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitRound), attributeSet, defStyle) {
        initView()
    }

    /**
     * Normal initialisation code for all constructor
     */
    private fun initView() {
        // colorPrimaryDark is one of the four matched colors, so the check below always passes and
        // the contrasted text color is always set.
        setAccessibleColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
    }

    /**
     * This is the code that manage the contrast to improve accessibility
     */
    private fun setAccessibleColor(backgroundColor: Int) {
        if (backgroundColor == ContextCompat.getColor(context, R.color.colorPrimary)
                || backgroundColor == ContextCompat.getColor(context, R.color.colorPrimaryDark)
                || backgroundColor == ContextCompat.getColor(context, R.color.colorPrimaryLight)
                || backgroundColor == ContextCompat.getColor(context, R.color.colorPrimaryExtraLight)) {
            // This runs after the super constructor has applied the theme, so it replaces the
            // style's text color.
            setTextColor(PUIKitToolbox.determineContrastedColor(backgroundColor))
        }
    }
}
