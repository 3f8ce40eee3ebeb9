/*
 * Base text button for the second kit. Every constructor wraps the context in a
 * ContextThemeWrapper with the caller's style, and the constructors that take attributes also read
 * isDisableButClickable and install a touch listener that dims the button while it is pressed.
 * Subclasses pass their own style, then apply a disabled look through applyDisableStyle and a
 * readable text color through setAccessibleColor. setIsDisableButClickable lets code switch the
 * flag and background later, and the listener reads the flag on each event.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton
import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox

open class PUIButton : AppCompatButton {
    protected var isDisableButClickable: Boolean = false

    /**
     * Skips initView, so buttons built this way keep isDisableButClickable false and get no
     * press-dimming listener.
     */
    constructor(context: Context, style: Int) : super(ContextThemeWrapper(context, style), null, 0)

    constructor(context: Context, style: Int, attrs: AttributeSet?) : super(ContextThemeWrapper(context, style), attrs, 0) {
        this.initView(attrs)
    }

    constructor(context: Context, style: Int, attrs: AttributeSet?, defStyleAttr: Int) : super(ContextThemeWrapper(context, style), attrs, defStyleAttr) {
        this.initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArrayAttrs = context.obtainStyledAttributes(attrs, R.styleable.PUIButton, 0, 0)
            this.isDisableButClickable = typedArrayAttrs.getBoolean(R.styleable.PUIButton_isDisableButClickable, false)
            manageOnPress()
        }
    }

    protected fun manageOnPress(){
        setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // Dimming applies only when the view is enabled and the flag is off, so a button
                // with the disabled look gives no press feedback.
                if (isEnabled && !isDisableButClickable) {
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
                // Returning false leaves the event unconsumed, so the button's own touch handling,
                // such as click detection, still runs.
                return false
            }
        })
    }

    protected open fun applyDisableStyle(styleResId: Int){
        setBackgroundResource(styleResId)
    }

    protected fun setAccessibleColor(colorId : Int){
        setTextColor(PUIKitToolbox.determineContrastedColor(colorId))
    }

    /**
     * Replaces whatever background the style or applyDisableStyle set with one of the two
     * validate-button drawables.
     */
    fun setIsDisableButClickable(isDisableButClickable: Boolean) {
        if (isDisableButClickable){
            setBackgroundResource(R.drawable.ralbetia_validate_button_disable)
        }else{
            setBackgroundResource(R.drawable.ralbetia_validate_button_enable)
        }
        this.isDisableButClickable = isDisableButClickable
    }
}
