/*
 * Provides a TextView themed with R.style.RalbetiaUIKitTextViewSelectable whose three constructors
 * each call manageClick, so clicks toggle its selected state.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * PUIKit TextView Selectable
 */
class PUITextviewSelectable : TextView {

    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitTextViewSelectable), null, 0) {
        manageClick()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitTextViewSelectable), attributeSet, 0) {
        manageClick()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitTextViewSelectable), attributeSet, defStyle) {
        manageClick()
    }

    private fun manageClick() {
        // Setting a click listener also makes the view clickable, so taps reach it without
        // clickable being set in XML or style. Each tap inverts isSelected.
        setOnClickListener {
            isSelected = !isSelected
        }
    }
}
