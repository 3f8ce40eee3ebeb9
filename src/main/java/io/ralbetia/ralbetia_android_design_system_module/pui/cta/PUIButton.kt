package io.ralbetia.ralbetia_android_design_system_module.pui.cta

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton
import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox

/**
 * PUIButton - RalbetiaUI button with handling touch events
 * Constructors : Need a context.
 */
open class PUIButton: AppCompatButton {

    protected var isDisableButClickable: Boolean = false

    /**
     * Without an attribute set initView never runs, so no touch alpha feedback is installed.
     */
    constructor(context: Context, style: Int): super(ContextThemeWrapper(context, style), null, 0)
    constructor(context: Context, style: Int, attributeSet: AttributeSet?): super(ContextThemeWrapper(context, style), attributeSet, 0) {
        initView(attributeSet)
    }

    constructor(context: Context, style: Int, attributeSet: AttributeSet?, defStyle : Int): super(ContextThemeWrapper(context, style), attributeSet, defStyle) {
        initView(attributeSet)
    }

    /**
     * Initialize the view in function of the attributes
     * @param attributeSet
     */
    private fun initView(attributeSet: AttributeSet?) {
        if (attributeSet != null) {
            // The TypedArray is read but never recycled here.
            val ta = context.obtainStyledAttributes(attributeSet, R.styleable.PUIButton, 0, 0)
            isDisableButClickable = ta.getBoolean(R.styleable.PUIButton_isDisableButClickable, false)

            // The press listener is only installed when attributes were given, including when the
            // XML sets nothing special.
            manageOnPress()
        }
    }

    /**
     * Changer the alpha of the button when its pressed
     */
    protected fun manageOnPress() {
        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                // Disabled or disabled-but-clickable buttons keep their alpha unchanged on touch.
                if (isEnabled && !isDisableButClickable) {
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            val outValue = TypedValue()
                            resources.getValue(R.dimen.base_color_opacity, outValue, true)
                            alpha = outValue.float
                        }
                        // CANCEL is handled with UP so the alpha resets when the finger slides
                        // away or the gesture is taken over.
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            val outValue = TypedValue()
                            resources.getValue(R.dimen.no_opacity, outValue, true)
                            alpha = outValue.float
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so normal click handling still runs
                // after the alpha change.
                return false
            }

        })
    }

    /**
     * Swaps the background and the flag together; the touch listener reads the flag on each event,
     * so the alpha change stops at once.
     */
    fun setIsDisableButClickable(isDisableButClickable: Boolean) {
        if (isDisableButClickable) {
            setBackgroundResource(R.drawable.ralbetia_validate_button_disable)
        } else {
            setBackgroundResource(R.drawable.ralbetia_validate_button_enable)
        }
        this.isDisableButClickable = isDisableButClickable
    }

    /**
     * Apply background style when button is disable.
     *
     * The default behaviour implemented is to set the background according to the layout's.
     * style given as parameter
     * @param background    the background layout's style
     */
    protected open fun applyDisableStyle(background: Int) {
        // Subclasses may override to apply a different disabled look.
        setBackgroundResource(background)
    }

    /**
     * Calculate the contrasted color accoring the backgroundColor and set it to the text
     * @param backgroundColor
     */
    protected fun setAccessibleColor(backgroundColor: Int) {
        // Text colour follows the background so labels stay readable on any button colour.
        val accessibleColor = PUIKitToolbox.determineContrastedColor(backgroundColor)
        setTextColor(accessibleColor)
    }
}
