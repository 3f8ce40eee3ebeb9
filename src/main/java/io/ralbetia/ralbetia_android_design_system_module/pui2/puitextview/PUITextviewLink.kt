/*
 * Text view styled as a link that dims while pressed. Each constructor themes the context with
 * RalbetiaUIKit2TextviewLink and then attaches a touch listener. On ACTION_DOWN the listener sets
 * alpha from the base_color_opacity dimen, and on ACTION_UP or ACTION_CANCEL it sets alpha back
 * from the no_opacity dimen.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView

import io.ralbetia.ralbetia_android_design_system_module.R

class PUITextviewLink : AppCompatTextView {
    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewLink), null, 0) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewLink), attributeSet, 0) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2TextviewLink), attributeSet, defStyle) {
        initView()
    }

    /**
     * Called from every constructor after super, so every instance gets the press feedback.
     */
    private fun initView() {
        manageOnPress()
    }

    private fun manageOnPress() {
        this.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    TypedValue().apply {
                        resources.getValue(R.dimen.base_color_opacity, this, true)
                        this@PUITextviewLink.alpha = float
                    }
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    TypedValue().apply {
                        resources.getValue(R.dimen.no_opacity, this, true)
                        this@PUITextviewLink.alpha = float
                    }
                }
            }
            // Returning false passes the event on to the view's own touch handling, so click
            // listeners still fire.
            return@setOnTouchListener false
        }
    }
}
