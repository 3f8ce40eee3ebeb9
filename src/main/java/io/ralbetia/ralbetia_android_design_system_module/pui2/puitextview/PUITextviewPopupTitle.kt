/*
 * Text view themed through a ContextThemeWrapper with the RalbetiaUIKit2TextviewPopupTitle style,
 * whose text color is then chosen from the isError attribute of the PUITextviewPopupTitle
 * styleable. A true value gives the error color, and false or a missing attribute gives black. The
 * color is set only when attrs is non-null, so an instance created in code keeps its theme's
 * color.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import io.ralbetia.ralbetia_android_design_system_module.R

class PUITextviewPopupTitle @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(
    ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewPopupTitle),
    attrs,
    defStyleAttr
) {

    init {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(it, R.styleable.PUITextviewPopupTitle, 0, 0)
            // Defaults to false, so a title declared in XML without the attribute gets black text.
            val isError =
                typedArray.getBoolean(R.styleable.PUITextviewPopupTitle_isError, false)
            initText(isError)
        }
    }

    private fun initText(isError: Boolean) {
        if (isError) setTextColor(
            ContextCompat.getColor(
                context,
                R.color.ralbetiaColor2Error
            )
        )
        else setTextColor(
            ContextCompat.getColor(
                context,
                R.color.ralbetiaColor2Black
            )
        )
    }
}
