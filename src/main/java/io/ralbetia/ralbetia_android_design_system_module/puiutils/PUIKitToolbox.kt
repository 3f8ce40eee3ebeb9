/*
 * Provides design-system helpers for tinting drawables, showing a centered success toast, showing
 * a custom alert dialog, and computing color contrast. The tint overloads delegate to workers that
 * wrap the drawable, optionally mutate it, apply a color and return the drawable passed in.
 * determineContrastedColor calls compareColorContrast, which calls colorLuminance on each color;
 * that method scales each channel to 0..1 with percentageOf and linearizes it through the Float
 * overload.
 */
package io.ralbetia.ralbetia_android_design_system_module.puiutils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.pui.cta.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimaryOutlined
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewCardSecondary
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewPopupTitle

import kotlin.math.pow

class PUIKitToolbox {
    companion object {

        /**
         * To be used in case you'd like to tint a vectorDrawable or any other drawable
         * **IMPORTANT:** This has been developed for one drawable multiple tintColor usage.
         * @param context as context
         * @param drawableId as drawable resource in which to apply the tint
         * @param colorId as color tint
         */
        fun tint(context: Context, drawableId: Int, colorId: Int): Drawable {
            // Forces mutate on, so tinting here does not recolor other drawables loaded from the
            // same resource, which share constant state.
            return tint(context = context, drawableId = drawableId, colorId = colorId, mutate = true)
        }

        /**
         * Tint the vector
         *
         * This has been developed for one drawable multiple tintColor usage.
         * @param context as context
         * @param drawable as drawable itself
         * @param colorId as color tint
         */
        fun tint(context: Context, drawable: Drawable, colorId: Int): Drawable {
            return tint(context = context, drawable = drawable, colorId = colorId, mutate = true)
        }

        /**
         * Tint the drawable with a plain color
         *
         *
         * @param context
         * @param drawable as  the drawable object
         * @param color as plain color tint
         */
        fun tintWithColor(context: Context, drawable: Drawable, @ColorInt color: Int): Drawable {
            // Takes an already resolved ARGB value, so unlike the tint overloads no color resource
            // lookup happens.
            return tintWithColor(context = context, drawable = drawable, color = color, mutate = true)
        }

        fun tintWithColor(context: Context, drawable: Drawable, @ColorInt color: Int, mutate: Boolean): Drawable {
            // DrawableCompat.wrap lets setTint work on older API levels.
            var wrapped = DrawableCompat.wrap(drawable)
            if (mutate) {
                // mutate gives this instance its own state; without it the tint would also change
                // every drawable sharing that resource's constant state.
                wrapped = wrapped.mutate()
            }
            DrawableCompat.setTint(wrapped, color)
            return drawable
        }

        /**
         * The main tint function.
         */
        fun tint(context: Context, drawableId: Int, colorId: Int, mutate: Boolean): Drawable {

            // The !! turns a null from getDrawable into a NullPointerException, so drawableId must
            // name a drawable resource.
            val drawable = ContextCompat.getDrawable(context, drawableId)!!
            var wrapped = DrawableCompat.wrap(drawable)
            if (mutate) {
                wrapped = wrapped.mutate()
            }

            ContextCompat.getColor(context, colorId)

            // colorId is a color resource id, resolved through the context to an ARGB int before
            // tinting.
            DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorId))

            return drawable
        }

        /**
         * Form of [tint] with an explicit mutate flag
         * @param context as android context
         * @param drawable as vector to tint
         * @param colorId as tint color id
         * @param mutate flag that determines if this object should be mutated
         */
        fun tint(context: Context, drawable: Drawable, colorId: Int, mutate: Boolean): Drawable {


            var wrapped = DrawableCompat.wrap(drawable)
            if (mutate) {
                wrapped = wrapped.mutate()
            }

            DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorId))

            return drawable
        }

        fun showSuccessTempDialog(context: Context, successMessage: String) {
            val toast = Toast(context.applicationContext)
            // Inflated with a null parent, so the root's XML layout params are not applied; the
            // layout must contain tv_success_message or the cast below throws.
            val successView = LayoutInflater.from(context).inflate(R.layout.view_ralbetia_success_temp_dialog, null)
            val tv_successMessage = successView.findViewById<View>(R.id.tv_success_message) as TextView
            tv_successMessage.text = successMessage

            toast.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER, 0, 0)
            toast.duration = Toast.LENGTH_LONG
            toast.view = successView
            toast.show()
        }

        /**
         * Rescales value from a 0..maxValue range onto 0..255. For example, 50 with maxValue 100
         * gives 127.5. A maxValue of 0 returns 0 rather than the Infinity or NaN that float
         * division would give, and out-of-range values are not clamped.
         */
        fun transformPercentageTo255(value: Float, maxValue: Int): Float {
            return if (maxValue == 0) {
                0.0f
            } else {
                255 * value / maxValue
            }
        }


        /**
         * A null title or message hides that row, and the positive button is configured only when
         * positiveText is given. When a callback is supplied it replaces the default dismiss and
         * receives the dialog, so it must dismiss it to close it.
         */
        fun showRalbetiaCustomDialog(context: Context, title: String? = null, message: String? = null, positiveText: String? = null, negativetext: String, validate: ((AlertDialog) -> Unit)? = null, cancel: ((AlertDialog) -> Unit)? = null) {
            val dialog = AlertDialog.Builder(context).create()
            val dialogView = LayoutInflater.from(context).inflate(R.layout.view_ralbetia_dialog_custom, null)

            if (title != null) {
                val tv_popUpTitle = dialogView.findViewById<PUITextviewPopupTitle>(R.id.tv_custom_dialog_title)
                tv_popUpTitle.show()
                tv_popUpTitle.text = title
            } else {
                val tv_popUpTitle = dialogView.findViewById<PUITextviewPopupTitle>(R.id.tv_custom_dialog_title)
                // remove sets GONE, so a missing title takes no space.
                tv_popUpTitle.remove()
            }
            if (message != null) {
                val tv_popUpMessage = dialogView.findViewById<PUITextviewCardSecondary>(R.id.tv_custom_dialog_message)
                tv_popUpMessage.show()
                tv_popUpMessage.text = message
            } else {
                val tv_popUpMessage = dialogView.findViewById<PUITextviewCardSecondary>(R.id.tv_custom_dialog_message)
                tv_popUpMessage.remove()
            }

            val btn_dialogNegative = dialogView.findViewById<PUIButtonPrimaryOutlined>(R.id.btn_negative)
            btn_dialogNegative.text = negativetext
            btn_dialogNegative.setOnClickListener {
                if (cancel != null) {
                    cancel(dialog)
                } else {
                    dialog.dismiss()
                }
            }

            // Without positiveText the button keeps whatever visibility the layout declares and
            // gets no listener.
            if (positiveText != null) {
                val btn_dialogPositive = dialogView.findViewById<PUIButtonPrimary>(R.id.btn_positive)
                btn_dialogPositive.show()
                btn_dialogPositive.text = positiveText
                btn_dialogPositive.setOnClickListener {
                    if (validate != null) {
                        validate(dialog)
                    } else {
                        dialog.dismiss()
                    }
                }
            }

            // Transparent background inset so the dialog keeps side margins
            dialog.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(0), 38))
            dialog.setView(dialogView)
            dialog.show()
        }

        /**
         * Determine the color contrast in order to find the contrasted color
         */
        fun determineContrastedColor(color: Int): Int {
            val colorContrastWithBlack = compareColorContrast(color, Color.BLACK)
            val colorContrastWithWhite = compareColorContrast(color, Color.WHITE)
            // For example, mid gray 0xFF808080 has luminance of about 0.216, giving a ratio of
            // about 5.3 against black and 3.9 against white, so black wins. Equal ratios fall
            // through to white.
            return if (colorContrastWithBlack > colorContrastWithWhite) {
                Color.BLACK
            } else {
                Color.WHITE
            }
        }

        fun compareColorContrast(colorA: Int, colorB: Int): Double {
            // This is the WCAG contrast ratio. Inverting a result below 1 makes it independent of
            // argument order and keeps it in 1..21; black against white gives 1.05 / 0.05 = 21.
            var colorsContrast = (colorLuminance(colorA) + 0.05) / (colorLuminance(colorB) + 0.05)
            if (colorsContrast < 1) {
                colorsContrast = 1 / colorsContrast
            }
            return colorsContrast
        }

        fun colorLuminance(color: Int): Double {
            // Alpha is ignored; only the RGB channels count.
            val red = Color.red(color)
            val blue = Color.blue(color)
            val green = Color.green(color)

            // The weights sum to 1, so the result stays in 0..1, with white giving 1.0 and black
            // giving 0. Green weighs most.
            val luminance = 0.2126 * this.colorLuminance(red.percentageOf(255)) +
                    0.7152 * this.colorLuminance(green.percentageOf(255)) +
                    0.0722 * this.colorLuminance(blue.percentageOf(255))

            return luminance
        }

        fun colorLuminance(composante: Float): Float {
            // Undoes sRGB gamma. Small values scale linearly and larger ones follow the power
            // curve: 0.02 gives about 0.0015 and 0.5 gives about 0.214.
            return if (composante <= 0.03928) {
                composante / 12.92f
            } else {
                ((composante + 0.055f) / 1.055f).pow(2.4f)
            }
        }
    }
}
