/*
 * A primary button with an optional start icon: assigning startIcon stores it and, when non-null,
 * tints it with puiColorTextMain and shows it before the text at its intrinsic size.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui.cta

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox

class PUIButtonPrimaryTextIcon: PUIButtonPrimary {

    var startIcon: Drawable? = null
        set(value) {
            field = value
            // Assigning null clears the field but leaves the drawable already shown on the button.
            value?.let {
                updateStartIcon(it)
            }
        }

    /**
     * Passes a null attribute set, so the parent's attribute-driven styling is skipped.
     */
    constructor(context: Context): super(context, null, 0) {
    }
    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet, 0) {
    }
    constructor(context: Context, attributeSet: AttributeSet, defStyle : Int): super(context, attributeSet, defStyle) {
    }

    /**
     * Change the start icon
     * @param startIcon
     */
    private fun updateStartIcon(startIcon: Drawable) {
        val tIcon = PUIKitToolbox.tint(context
            , startIcon
            , R.color.puiColorTextMain
        )
        setCompoundDrawablesWithIntrinsicBounds(tIcon, null, null,null)
    }
}
