/*
 * Builds a clickable settings row in a given parent: it inflates a layout and makes it the
 * parent's only child. It stores the given tag on the row, shows an optional tinted icon and a
 * 16sp title, and forwards row clicks to the delegate.
 */
package io.ralbetia.padamvx.utils.views.settings

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox
import kotlinx.android.synthetic.main.view_item_settings.view.*

/**
 * Custom view showing an icon and text
 */
class ItemSettingsView(
    context: Context,
    parent: ViewGroup,
    private val tag: String,
    private val icon: Drawable?,
    private val title: String,
    private val listener: ItemSettingsDelegate
) {
    private val mView: View =
        LayoutInflater.from(context).inflate(R.layout.view_item_settings, parent, false)

    init {
        parent.removeAllViews()
        parent.addView(mView)
        initView()
    }

    /**
     * Show all items into the view
     */
    private fun initView() {
        setTag()
        initIcon()
        initItemTitle()
        manageOnClickItemSettingsView()
    }

    private fun setTag() {
        // The delegate receives the row itself, so this tag is how it can tell rows apart.
        mView.tag = tag
    }

    private fun initIcon() {
        // A null icon leaves the image view as the layout defines it; otherwise the drawable goes
        // through Toolbox.tint with the illustration colour resource before display.
        icon?.let { imgIcon ->
            val tintedIcon = Toolbox.tint(
                mView.context,
                imgIcon,
                R.color.ralbetiaColor2Illustration
            )
            mView.imageView_item_settings.setImageDrawable(tintedIcon)
        }
    }

    private fun initItemTitle() {
        mView.tv_item_settings_title.text = title
        // This setter reads the value as scaled pixels, so 16f means 16sp.
        mView.tv_item_settings_title.textSize = 16f
        mView.tv_item_settings_title.setTextColor(ContextCompat.getColor(mView.context, R.color.ralbetiaColor2Black))
    }

    /**
     * Manage click to a settings item
     */
    private fun manageOnClickItemSettingsView() {
        mView.setOnClickListener {
            // Passes the stored row rather than the lambda argument; both are the same view here.
            listener.onClickView(mView)
        }
    }
}
