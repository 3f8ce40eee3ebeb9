/*
 * Button with a text label and a start-side icon. The startIcon setter is the one place the icon
 * gets drawn, and updateStartIcon and tintStartIcon both tint through PUIKitToolbox before going
 * through it. The attribute constructors also apply the disabled drawable when the button starts
 * disabled or disabled-but-clickable.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox

/**
 * Use it to style a button having a text label and an icon on the left side.
 */

class PUIButtonTextIcon : PUIButton {

    /**
     * Without attributes initView does not run, so the disabled drawable is not applied even if
     * the button is disabled.
     */
    constructor(context: Context) : super(context, R.style.RalbetiaUIKit2ButtonTextIcon)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, R.style.RalbetiaUIKit2ButtonTextIcon, attributeSet) {
        initView(attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, R.style.RalbetiaUIKit2ButtonTextIcon, attributeSet, defStyle) {
        initView(attributeSet)
    }

    private fun initView(attrs: AttributeSet?) {
        if (attrs != null) {
            if (!this.isEnabled || isDisableButClickable) this.applyDisableStyle(R.drawable.ralbetia2_button_primary_disabled)
        }
    }

    /**
     * Current icon
     */
    var startIcon: Drawable? = null
        set(icon) {
            field = icon
            // Assigning null stores null but leaves the previously drawn icon in place, since
            // changeStartIcon is skipped.
            if (icon != null) {
                changeStartIcon(icon)
            }
        }


    private fun changeStartIcon(drawable: Drawable) {
        // Puts the drawable in the left slot at its intrinsic size and clears the top, right and
        // bottom drawables.
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }


    fun updateStartIcon(drawable: Drawable, tintColor: Int) {
        // Tints first, then assigns through the setter, so the tinted drawable is both stored and
        // drawn.
        startIcon = PUIKitToolbox.tintWithColor(context, drawable, tintColor)
    }


    fun tintStartIcon(tintColor: Int) {
        // Does nothing when no icon has been set; otherwise the current icon is tinted and re-set
        // through the setter.
        if (startIcon != null) {
            startIcon = PUIKitToolbox.tintWithColor(context, startIcon!!, tintColor)
        }
    }


}
