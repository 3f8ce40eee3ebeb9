/*
 * A plain TextView styled only by wrapping the given context in a ContextThemeWrapper with the
 * primary simple text style before the TextView constructor runs.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import io.ralbetia.ralbetia_android_design_system_module.R

@Deprecated("PUITextviewSimplePrimary is deprecated, please think about using pui2.puitextview.PUItextViewText instead")
class PUITextviewSimplePrimary : TextView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    /**
     * The shorter constructors delegate here with a null attribute set and zero default style, so
     * every path gets the same wrapped theme.
     */
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitSimpleTextPrimary), attributeSet, defStyle)
}
