/*
 * Declares a deprecated TextView styled by wrapping the given context in a ContextThemeWrapper
 * with R.style.RalbetiaUIKitDescriptionText. Its JvmOverloads constructor covers creation from
 * code and from XML and adds no other behaviour.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper

import io.ralbetia.ralbetia_android_design_system_module.R

@Deprecated(level = DeprecationLevel.WARNING, message = "PUITextviewDaySelection is deprecated, please think about using pui2.puitextview.PUITextviewLabel instead")
class PUITextviewDescription @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        TextView(ContextThemeWrapper(context, R.style.RalbetiaUIKitDescriptionText), attrs, defStyleAttr)
