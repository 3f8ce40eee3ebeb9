package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageButton

import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox

/**
 * Use it to style an icon button that could be toggled between 2 states
 */

open class PUIButtonToggle @JvmOverloads constructor(context: Context,
                                                attributeSet: AttributeSet? = null,
                                                defStyle: Int = 0) : AppCompatImageButton(ContextThemeWrapper(context,
                                                R.style.RalbetiaUIKit2ButtonToggle), attributeSet, defStyle) {


    private var checkedListener: CheckedListener? = null

    interface CheckedListener {
        fun onCheck(v: View, isSelected: Boolean)
    }


    private fun initView(attrs: AttributeSet?) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.PUIButtonToggle, 0, 0)

            // Opacity defaults to 1 (fully opaque).
            val opacity = a.getFloat(R.styleable.PUIButtonToggle_iconOpacity, 1f)

            checkedDrawable = a.getDrawable(R.styleable.PUIButtonToggle_checkedDrawable)
            uncheckedDrawable = a.getDrawable(R.styleable.PUIButtonToggle_uncheckedDrawable)
            // -1 is the "no tint" sentinel, so an opaque white colour (0xFFFFFFFF, which equals
            // -1) is treated as unset.
            val checkedTintDrawable = a.getColor(R.styleable.PUIButtonToggle_checkedTintDrawable, -1)
            val uncheckedTintDrawable = a.getColor(R.styleable.PUIButtonToggle_uncheckedTintDrawable, -1)

            if(checkedTintDrawable != -1 && checkedDrawable != null) initCheckedDrawable(checkedDrawable!!, checkedTintDrawable)
            if(uncheckedTintDrawable != -1 && uncheckedDrawable != null) initUncheckedDrawable(uncheckedDrawable!!, uncheckedTintDrawable)

            // Opacity over the tint color
            checkedDrawable?.alpha = PUIKitToolbox.transformPercentageTo255(opacity, 1).toInt()
            // With opacity 1 the alpha works out to 255, which is fully opaque.
            uncheckedDrawable?.alpha = PUIKitToolbox.transformPercentageTo255(opacity, 1).toInt()
        }

        // Default state.
        setIcon()
        // The touch listener is installed with or without attributes, so a toggle built in code
        // changes state on touch too.
        manageOnPress()
    }

    /**
     * The drawable for the checked state
     */
    var checkedDrawable: Drawable? = null

    private fun initCheckedDrawable(drawable: Drawable, tintColor: Int) {
        this.checkedDrawable = PUIKitToolbox.tintWithColor(context, drawable, tintColor)
    }

    /**
     * The drawable for the unchecked state
     */
    var uncheckedDrawable: Drawable? = null

    private fun initUncheckedDrawable(drawable: Drawable, tintColor: Int) {
        this.uncheckedDrawable = PUIKitToolbox.tintWithColor(context, drawable, tintColor)
    }

    // State of the toggle. Default state is not pressed
    var isChecked: Boolean = false
        set(checked) {
            field = checked
            // Every assignment refreshes the displayed drawable, including the default on-press
            // toggle.
            setIcon()
        }

    init {
        initView(attributeSet)
    }

    // Set the icon according to the current state pressed (or not)
    private fun setIcon() {
        if (isChecked) this.setImageDrawable(this.checkedDrawable)
        else this.setImageDrawable(this.uncheckedDrawable)
    }

    fun setOnCheckedListener(listener: CheckedListener) {
        this.checkedListener = listener
    }


    // Set the listener on the current button: it changes its opacity and toggles its state when it is pressed
    private fun manageOnPress() {
        this.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (this@PUIButtonToggle.isEnabled) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            val typedValue = TypedValue()
                            resources.getValue(R.dimen.base_color_opacity, typedValue, true)
                            // The pressed opacity is shown on ACTION_DOWN; it is restored on UP or
                            // CANCEL.
                            this@PUIButtonToggle.alpha = typedValue.float
                        }

                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            val typedValue = TypedValue()
                            resources.getValue(R.dimen.no_opacity, typedValue, true)
                            this@PUIButtonToggle.alpha = typedValue.float
                            // The state flips on release, so a gesture that is cancelled (a scroll)
                            // leaves it as it was.
                            if (event.action == MotionEvent.ACTION_UP) {
                                this@PUIButtonToggle.isChecked = !this@PUIButtonToggle.isChecked
                                // The setter has already refreshed the icon, so this call repeats it.
                                setIcon()

                                checkedListener?.onCheck(view, this@PUIButtonToggle.isChecked)
                            }
                        }
                    }
                }
                // Returning false lets the event reach the view's own handling, so click listeners
                // still fire.
                return false
            }
        })
    }
}
