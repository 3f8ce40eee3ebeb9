/*
 * Text view themed through a ContextThemeWrapper with the RalbetiaUIKit2TextviewPlaceHolder style,
 * whose text color is then chosen from the isSecondary attribute of the PUITextview styleable.
 * Gray is used unless the attribute is explicitly false, in which case the text is black. The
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

class PUITextviewPlaceHolder @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(
    ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewPlaceHolder),
    attrs,
    defStyleAttr
) {

    init {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(it, R.styleable.PUITextview, 0, 0)
            // Defaults to true, the opposite of PUITextviewCommentary, so a placeholder declared
            // in XML without the attribute shows gray text.
            val isSecondary =
                typedArray.getBoolean(R.styleable.PUITextview_isSecondary, true)
            initText(isSecondary)
        }
    }

    private fun initText(isSecondary: Boolean) {
        if (isSecondary) setTextColor(
            ContextCompat.getColor(
                context,
                R.color.ralbetiaColor2TextGray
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
