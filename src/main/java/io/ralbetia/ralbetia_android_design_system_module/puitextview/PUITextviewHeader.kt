package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * PUIKit TextviewHeader
 */
class PUITextviewHeader : AppCompatTextView {

    /**
     * Base constructor
     */
    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewHeader), null, 0)

    /**
     * Service constructor
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewHeader), attributeSet, 0)

    /**
     * Full constructor
     */
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewHeader), attributeSet, defStyle)
}
