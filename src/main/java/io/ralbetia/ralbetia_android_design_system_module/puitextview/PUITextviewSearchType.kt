/*
 * Provides a TextView themed with R.style.RalbetiaUIKitSearchType that shows an optional start
 * icon and end icon. The icons are read from XML attributes at construction or set later through
 * the public setters. Each setter sets bounds and padding and replaces all four compound
 * drawables, so calling one clears the icon set by the other. For the XML path, initSearchType
 * saves the start icon before applying the end icon and restores it afterwards.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * PUIKit TextView SearchType
 */
class PUITextviewSearchType @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(ContextThemeWrapper(context, R.style.RalbetiaUIKitSearchType), attrs, defStyleAttr) {

    /**
     * Zone where you can init your view
     */
    init {
        initSearchType(attrs)
    }

    private fun initSearchType(attrs: AttributeSet?) = attrs?.let {
        val typedArray = context.obtainStyledAttributes(it, R.styleable.PUITextviewSearchType, 0, 0)
        // -1 is the fallback when the attribute is absent, and the setter treats it as no icon,
        // leaving the drawables untouched.
        setStartIcon(typedArray.getResourceId(R.styleable.PUITextviewSearchType_start_icon, -1))
        // This is captured before setEndIcon, which nulls the start slot.
        val startDrawable = compoundDrawables[0]
        setEndIcon(typedArray.getResourceId(R.styleable.PUITextviewSearchType_end_icon, -1))
        // Keep the start icon when both attributes are present.
        if (compoundDrawables[0] == null) setCompoundDrawables(startDrawable, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3])
        typedArray.recycle()
    }

    fun setStartIcon(startDrawableId: Int) {
        if (startDrawableId != -1) {
            val startDrawable = ContextCompat.getDrawable(context, startDrawableId)
            // The bounds are fixed at 50 by 50 pixels whatever the drawable's intrinsic size.
            // setCompoundDrawables needs bounds set beforehand or the icon is not drawn.
            startDrawable?.setBounds(0, 0, 50, 50)
            setCompoundDrawables(startDrawable, null, null, null)
            compoundDrawablePadding = context.resources.getDimensionPixelOffset(R.dimen.abc_button_padding_horizontal_material)
        }
    }

    fun setStartIcon(startDrawable: Drawable) {
        startDrawable.setBounds(0, 0, 50, 50)
        setCompoundDrawables(startDrawable, null, null, null)
        compoundDrawablePadding = context.resources.getDimensionPixelOffset(R.dimen.abc_button_padding_horizontal_material)
    }

    fun setEndIcon(endDrawableId: Int) {
        if (endDrawableId != -1) {
            val endDrawable = ContextCompat.getDrawable(context, endDrawableId)
            // End icons use 35 by 35 pixel bounds, smaller than the 50 by 50 start icon.
            endDrawable?.setBounds(0, 0, 35, 35)
            setCompoundDrawables(null, null, endDrawable, null)
            compoundDrawablePadding = context.resources.getDimensionPixelOffset(R.dimen.abc_button_padding_horizontal_material)
        }
    }

    fun setEndIcon(endDrawable: Drawable) {
        endDrawable.setBounds(0, 0, 35, 35)
        setCompoundDrawables(null, null, endDrawable, null)
        compoundDrawablePadding = context.resources.getDimensionPixelOffset(R.dimen.abc_button_padding_horizontal_material)
    }
}
