package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView

import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox

/**
 * PUIKit TextViewRideParams
 * Easily manage ride parameters like date or sits count
 */
class PUITextviewRideParams @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(ContextThemeWrapper(context, R.style.RalbetiaUIKitRideParams), attrs, defStyleAttr) {

    /**
     * Zone where you can init your view
     */
    init {
        // Runs only when inflated from XML; a view built in code gets no icon.
        initRideParam(attrs)
    }

    /**
     * Explaination:
     * This method allow the affectation of the textViewRideParam on function of xml parameters
     * This parameter is used to know if this is a Date or a Sit param
     */
    private fun initRideParam(attrs: AttributeSet?) = attrs?.let {
        // Missing attribute reads as 0, which is the first RideParam entry; a value beyond the
        // enum range throws from values() indexing.
        val typedArray = context.obtainStyledAttributes(it, R.styleable.PUITextviewRideParams, 0, 0)
        val customColor = RideParam.values()[typedArray.getInt(R.styleable.PUITextviewRideParams_ride_param, 0)]
        when (customColor) {
            RideParam.DATE -> initRideParamDate()
            RideParam.SEAT -> initRideParamSeat()
            else -> {

            }
        }
    }

    /**
     * Explaination:
     * Generate a date view
     */
    private fun initRideParamDate() {
        // Bounds must be set by hand because setCompoundDrawables does not measure the drawable.
        val drawable = PUIKitToolbox.tint(context, R.drawable.ralbetia_date, R.color.colorText)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        setCompoundDrawables(drawable, null, null, null)
        // Padding comes from the elevation dimension, so changing that value also moves the icon
        // away from the text.
        compoundDrawablePadding = context.resources.getDimensionPixelOffset(R.dimen.elevation)
    }

    /**
     * Explaination:
     * Generate a drawable of sit countView
     */
    private fun initRideParamSeat() {
        // The second call repeats the first with the bounds the first already set from the
        // intrinsic size.
        val drawable = PUIKitToolbox.tint(context, R.drawable.ralbetia_passager, R.color.colorText)
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        setCompoundDrawables(drawable, null, null, null)
        compoundDrawablePadding = context.resources.getDimensionPixelOffset(R.dimen.elevation)
    }
}
