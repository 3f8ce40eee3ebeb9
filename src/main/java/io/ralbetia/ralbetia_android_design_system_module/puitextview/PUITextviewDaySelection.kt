/*
 * Provides a TextView themed through a ContextThemeWrapper with R.style.RalbetiaUIKitDaySelection
 * that acts as a toggle. Each of the three constructors ends by calling manageClick, so every
 * instance flips its selected state on each click.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * PUIKit TextView DaySelection
 */
class PUITextviewDaySelection : TextView {

    /**
     * Base constructor
     */
    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitDaySelection), null, 0) {
        manageClick()
    }

    /**
     * Service constructor
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitDaySelection), attributeSet, 0) {
        manageClick()
    }

    /**
     * Full constructor
     */
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitDaySelection), attributeSet, defStyle) {
        manageClick()
    }

    private fun manageClick() {
        setOnClickListener {
            // Changing isSelected refreshes the view's drawable state, so state-list drawables or
            // colors on the view can react to it.
            isSelected = !isSelected
        }
    }

}
