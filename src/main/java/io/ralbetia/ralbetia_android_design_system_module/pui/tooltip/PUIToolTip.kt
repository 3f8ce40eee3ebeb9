/*
 * A LinearLayout that inflates the tooltip layout into itself on construction and offers setters
 * for the content container's background, the icon, and the message text and its color. Each
 * setter finds its child by id on every call, so it needs the inflated layout. Subclasses call
 * these setters from their own init blocks, which run after this one.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui.tooltip

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import io.ralbetia.ralbetia_android_design_system_module.R

open class PUIToolTip @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet){

    init {
        View.inflate(context, R.layout.pui_view_tooltip, this)
    }

    fun setToolTipBackground(background: Drawable) {
        val toolTipLayout = findViewById<LinearLayout>(R.id.content_view_tooltip)
        toolTipLayout.background = background
    }

    fun setToolTipIcon(icon: Drawable) {
        val attrIcon = findViewById<ImageView>(R.id.imageView_view_tooltip_icon)
        attrIcon.setImageDrawable(icon)
    }

    fun setTextColor(color: Int) {
        val attrText = findViewById<TextView>(R.id.tv_view_tooltip_message)
        attrText.setTextColor(color)
    }

    fun initToolTipText(message: String) {
        val attrText = findViewById<TextView>(R.id.tv_view_tooltip_message)
        attrText.text = message
    }
}
