/*
 * Declares a deprecated TextView that gets its look by wrapping the caller's context in a
 * ContextThemeWrapper with R.style.RalbetiaUIKitSimpleTextBold, rather than by passing a default
 * style resource.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper

import io.ralbetia.ralbetia_android_design_system_module.R

@Deprecated(level = DeprecationLevel.WARNING, message = "PUITextviewSimpleBold is deprecated, please think about using pui2.puitextview.PUItextViewText instead")
class PUITextViewSimpleBold @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        TextView(ContextThemeWrapper(context, R.style.RalbetiaUIKitSimpleTextBold), attrs, defStyleAttr)
