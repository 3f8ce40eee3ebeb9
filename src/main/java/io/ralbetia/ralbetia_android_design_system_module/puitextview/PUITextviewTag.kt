/*
 * A text tag with a leading icon chosen by the XML type attribute and tinted with a colour
 * resource. During construction initTagType reads type, drawable and drawableColor, resolves the
 * tint first, then lets the type pick a built-in icon, and an XML drawable then replaces that
 * icon. Every assignment to icon goes through setDrawable, which puts it on the left with fixed
 * padding. iconTint must be set before icon or initDrawable for a new colour to take effect.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox

class PUITextviewTag : AppCompatTextView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)  : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitTag), attrs, defStyleAttr) {
        initTagType(attrs)
    }

    /**
     * Colour resource id used to tint the icon.
     */
    var iconTint: Int = R.color.colorText
    var type: TagType = TagType.NONE
    /**
     * The setter shows the drawable on the view before storing it in the backing field.
     */
    var icon: Drawable? = null
        set(value) {
            setDrawable(value!!)
            field = value
        }

    private fun initTagType(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.PUITextviewTag, 0, 0)
            // A missing type attribute gives 0, which is NONE.
            val typeOrdinal = typedArray.getInt(R.styleable.PUITextviewTag_type, 0)
            // The integer is used as a position in TagType, so 2 gives TRAVEL_TIME, and XML values
            // must follow the enum's declaration order.
            type = TagType.values()[typeOrdinal]
            val drawable = typedArray.getDrawable(R.styleable.PUITextviewTag_drawable)
            iconTint = typedArray.getResourceId(R.styleable.PUITextviewTag_drawableColor, -1)

            // Minus one marks a missing drawableColor, which then falls back to white.
            if (iconTint == -1) {
                iconTint = R.color.ralbetiaColor2White
            }
            // The built-in icons are tinted with the iconTint resolved above, so that step must
            // come first.
            when (type) {
                TagType.DATE -> initDateTag()
                TagType.TRAVEL_TIME -> initTravelTimeTag()
                TagType.WALKING_TIME -> initWalkingTimeTag()
                TagType.PRICE -> initPriceTag()
                TagType.PASSENGER -> initPassengerTag()
                else -> {
                }
            }
            // An XML drawable overrides the type's icon, so a DATE tag with a drawable shows that
            // drawable, tinted.
            if (drawable != null) {
                initDrawable(drawable)
            }
            icon?.let { setDrawable(it) }
        }
    }

    private fun initDateTag() {
        icon = PUIKitToolbox.tint(context, R.drawable.ralbetia_ic_calendar, iconTint)
    }

    private fun initPriceTag() {
        // Price tags have no icon
    }

    private fun initTravelTimeTag() {
        icon = PUIKitToolbox.tint(context, R.drawable.ralbetia_ic_travel_time, iconTint)
    }


    private fun initWalkingTimeTag() {
        icon = PUIKitToolbox.tint(context, R.drawable.ralbetia_ic_walking_time, iconTint)
    }

    private fun initPassengerTag() {
        icon = PUIKitToolbox.tint(context, R.drawable.ralbetia_ic_passenger, iconTint)
    }

    fun initDrawable(drawable: Drawable) {
        icon = PUIKitToolbox.tint(context, drawable, iconTint)
    }

    private fun setDrawable(icon: Drawable) {
        // The first call sizes the drawable to its intrinsic bounds; the second sets it again and
        // keeps those bounds.
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        setCompoundDrawables(icon, null, null, null)
        // The padding between icon and text comes from the AppCompat control padding dimension.
        compoundDrawablePadding = context.resources.getDimensionPixelOffset(R.dimen.abc_control_padding_material)
    }
}
