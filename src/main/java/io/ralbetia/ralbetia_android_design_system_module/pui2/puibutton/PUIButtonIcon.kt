/*
 * Base icon button. The constructor wraps the context with the given style. When attributes are
 * present, it reads the icon opacity and the kit's own enabled flag, applies the opacity to the
 * current drawable and installs a press-dimming touch listener. Subclasses then tint the icon
 * through initIcon, grey it through applyDisableStyle, or pick a contrasting tint through
 * setAccessibleColor.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageButton
import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox

open class PUIButtonIcon @JvmOverloads constructor(context: Context, style: Int, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageButton(ContextThemeWrapper(context, style), attrs, defStyleAttr) {
    /**
     * Separate from View.isEnabled and read only from the enabled attribute. It is declared above
     * init so its false initializer runs before initView assigns it; placed below init, the
     * initializer would reset the value.
     */
    protected var isEnable = false

    init {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArrayAttrs = context.obtainStyledAttributes(attrs, R.styleable.PUIButtonIcon, 0, 0)
            val iconOpacity = typedArrayAttrs.getFloat(R.styleable.PUIButtonIcon_iconOpacity, 1f)
            this.isEnable = typedArrayAttrs.getBoolean(R.styleable.PUIButtonIcon_enabled, true)

            val icon = drawable
            // PUIKitToolbox converts the opacity attribute and the result is truncated to Int,
            // since Drawable.alpha takes 0 to 255.
            icon.alpha = PUIKitToolbox.transformPercentageTo255(iconOpacity, 1).toInt()
            manageOnPress()
        }
    }

    protected fun initIcon(colorId: Int){
        setImageDrawable(PUIKitToolbox.tint(context, drawable, colorId))
    }

    protected fun manageOnPress(){
        setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (isEnable) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            val value = TypedValue()
                            resources.getValue(R.dimen.base_color_opacity, value, true)
                            alpha = value.float
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            val value = TypedValue()
                            resources.getValue(R.dimen.no_opacity, value, true)
                            alpha = value.float
                        }
                    }
                }
                return false
            }
        })
    }

    protected open fun applyDisableStyle(styleResId: Int){
        setBackgroundResource(styleResId)
        // Tints whatever drawable is currently set, so it replaces any earlier initIcon tint.
        setImageDrawable(PUIKitToolbox.tint(context, drawable, R.color.colorGrayExtraLight))
    }

    protected fun setAccessibleColor(colorId : Int){
        val contrastedColorId = PUIKitToolbox.determineContrastedColor(colorId)
        // Unlike initIcon, which hands tint a color resource id, this passes the contrasted value
        // to tintWithColor.
        setImageDrawable(PUIKitToolbox.tintWithColor(context, drawable, contrastedColorId))
    }
}
