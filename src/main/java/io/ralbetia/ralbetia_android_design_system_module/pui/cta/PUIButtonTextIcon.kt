package io.ralbetia.ralbetia_android_design_system_module.pui.cta

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox

class PUIButtonTextIcon: PUIButton {

    var startIcon: Drawable? = null
        set(value) {
            field = value
            // Null only updates the field; the drawn icon stays until a non-null one is set.
            value?.let {
                changeStartIcon(it)
            }
        }

    /**
     * With no attribute set, neither the disabled style nor the press feedback is applied.
     */
    constructor(context: Context): super(context, R.style.RalbetiaUIKitButtonTextIcon, null, 0) {
    }
    constructor(context: Context, attributeSet: AttributeSet?): super(context, R.style.RalbetiaUIKitButtonTextIcon, attributeSet, 0) {
        initView(attributeSet)
    }
    constructor(context: Context, attributeSet: AttributeSet?, defStyle : Int): super(context, R.style.RalbetiaUIKitButtonTextIcon, attributeSet, defStyle) {
        initView(attributeSet)
    }

    /**
     * Initialize the view in function of the attributes
     * @param attributeSet
     */
    private fun initView(attributeSet: AttributeSet?) {
        if (attributeSet != null) {
            //Adapt the style when the button is disable
            if (!isEnabled || isDisableButClickable) {
                // Uses the pui disabled drawable, unlike PUIButtonPrimary which uses the ralbetia2
                // one.
                applyDisableStyle(R.drawable.pui_button_primary_disabled)
            }
        }
    }

    /**
     * Change the start icon
     * @param startIcon
     */
    private fun changeStartIcon(startIcon: Drawable) {
        setCompoundDrawablesWithIntrinsicBounds(startIcon, null, null,null)
    }

    /**
     * Tint the given drawable with the color and use it as start icon
     */
    fun updateStartIcon(drawable: Drawable, textColor: Int) {
        val tIcon = PUIKitToolbox.tintWithColor(context
            , drawable
            , textColor
        )
        // Goes through the setter so the tinted drawable is also drawn.
        startIcon = tIcon
    }

    /**
     * Tint the current start icon, if any, with the color
     */
    fun tintStartIcon(color: Int) {
        // Does nothing when no start icon has been set.
        startIcon?.let {
            val tIcon = PUIKitToolbox.tintWithColor(context
                , it
                , color
            )
            // Replaces the stored icon with the tinted copy, so later tints start from it.
            startIcon = tIcon
        }
    }
}
