/*
 * Button that always shows a go icon at its start, themed by RalbetiaUIKitButtonGo through a
 * wrapped context. Every constructor runs initGoArrow after super, so the icon appears whether the
 * view comes from code or from XML. At that point, compound drawables set in XML are replaced, and
 * the other sides are cleared.
 */
package io.ralbetia.ralbetia_android_design_system_module.puibutton

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.Button

import androidx.appcompat.view.ContextThemeWrapper

import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox

@Deprecated(message = "PUIButtonGo will be soon deprecated, please think about using pui2.puibutton.PUIButtonIconText instead")
class PUIButtonGo : Button {
    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonGo), null, 0) {
        initGoArrow()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonGo), attributeSet, 0) {
        initGoArrow()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonGo), attributeSet, defStyle) {
        initGoArrow()
    }

    private fun initGoArrow() {
        val drawableArrow = PUIKitToolbox.tint(context, R.drawable.ic_go, R.color.colorText)
        setCompoundDrawablesWithIntrinsicBounds(drawableArrow, null, null, null)
        setCompoundDrawables(drawableArrow, null, null, null)
        // The padding between the icon and the text reuses an AppCompat elevation dimension as its
        // size.
        compoundDrawablePadding = context.resources.getDimensionPixelOffset(R.dimen.abc_action_bar_elevation_material)
    }
}
