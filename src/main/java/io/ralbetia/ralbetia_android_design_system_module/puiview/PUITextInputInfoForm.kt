package io.ralbetia.ralbetia_android_design_system_module.puiview

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * Text form with additional information Icon
 */
class PUITextInputInfoForm @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    private val action: (() -> Unit)? = null
    ) : PUITextInputForm(context, attrs, action) {

    //region Lifecycle

    init {
        // Runs after the parent init, so the info icon replaces whatever icon the parent set up.
        initView()
    }

    private fun initView(){
        initIcon()

        // Remove textWatcher
        removeTextWatcher()

        // Remove focus listener
        removeFocusListener()
    }

    //endregion Lifecycle


    //region Widgets

    /**
     * Init Icon
     */
    private fun initIcon(){
        initInfoIcon()
    }

    /**
     * Set Info Icon
     */
    private fun initInfoIcon() = setCustomIcon(ContextCompat.getDrawable(context, R.drawable.ic_info))

    //endregion Widgets
}
