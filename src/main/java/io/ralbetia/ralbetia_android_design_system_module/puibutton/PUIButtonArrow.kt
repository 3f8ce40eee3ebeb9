/*
 * Button that can show an arrow icon on its end side. Construction goes through a themed context,
 * and then init reads showArrow and arrowColor from the XML attributes. When showArrow is true,
 * the arrow is loaded and tinted into drawableArrow, and initComponent then places whatever
 * drawableArrow holds. The arrow can only be requested from XML, because a null attribute set
 * skips every step.
 */
package io.ralbetia.ralbetia_android_design_system_module.puibutton

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox

/**
 * Button themed by RalbetiaUIKitButtonArrow. It can show a right arrow, tinted by arrowColor, at its
 * end.
 */
class PUIButtonArrow @JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : AppCompatButton(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonArrow), attributeSet, defStyle) {

    // Null unless showArrow was true. initComponent passes it as the right drawable, so null
    // leaves that slot empty.
    private var drawableArrow: Drawable? = null


    init {
        initView(attributeSet)
    }

    private fun initView(attributeSet: AttributeSet?) {
        if (attributeSet != null) {
            val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PUIButtonArrow, 0, 0)
            val showArrow = typedArray.getBoolean(R.styleable.PUIButtonArrow_showArrow, false)

            // Falls back to colorText when arrowColor is absent, so showArrow=true on its own
            // gives a colorText arrow.
            val arrowColor = typedArray.getColor(
                    R.styleable.PUIButtonArrow_arrowColor,
                    ContextCompat.getColor(
                            context,
                            R.color.colorText
                    )
            )
            if (showArrow) {
                initArrow(arrowColor)
            }
            initComponent()
        }
    }

    private fun initArrow(arrowColor: Int) {
        drawableArrow = PUIKitToolbox.tint(context, R.drawable.ralbetia_right_arrow, R.color.colorText)
        // Sets arrowColor as the drawable's tint, so the arrowColor attribute decides the final
        // color.
        DrawableCompat.setTint(drawableArrow!!, arrowColor)
    }

    private fun initComponent() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawableArrow, null)
        setCompoundDrawables(null, null, drawableArrow, null)
        // The gap between the text and the arrow reuses an AppCompat dimension as its size.
        compoundDrawablePadding = context.resources.getDimensionPixelOffset(R.dimen.abc_action_bar_overflow_padding_end_material)
    }
}
