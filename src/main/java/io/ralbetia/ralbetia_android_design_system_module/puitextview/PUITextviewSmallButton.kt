/*
 * A TextView themed as a small button that flips its selected state on each click, so
 * state_selected resources can show it as a toggle.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import io.ralbetia.ralbetia_android_design_system_module.R

class PUITextviewSmallButton : TextView {
    /**
     * Each constructor calls super itself, so each one has to call manageClick; the two- and
     * three-argument forms take a non-null attribute set.
     */
    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitSmallButton), null, 0){
        manageClick()
    }
    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitSmallButton), attributeSet, 0){
        manageClick()
    }
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitSmallButton), attributeSet, defStyle){
        manageClick()
    }

    private fun manageClick() {
        // A later setOnClickListener call replaces this listener and ends the toggling.
        setOnClickListener { isSelected = !isSelected }
    }

}
