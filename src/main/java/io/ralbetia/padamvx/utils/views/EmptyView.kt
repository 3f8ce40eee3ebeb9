/*
 * Fills a parent with an empty-state placeholder made of a gray-tinted image and a description
 * text. The constructor replaces the parent's children and sets both parts once. Afterwards remove
 * and show act on that same inflated view.
 */
package io.ralbetia.padamvx.utils.views

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewDescription
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox
import io.ralbetia.ralbetia_android_design_system_module.puiutils.remove
import io.ralbetia.ralbetia_android_design_system_module.puiutils.show
import io.ralbetia.padamvx.R

class EmptyView(private val context: Context, parent: ViewGroup, drawable: Int, textToDisplay: String) {

    private val mView = LayoutInflater.from(context).inflate(R.layout.view_empty, parent, false)

    init {
        // Clearing the parent first makes the placeholder its only child.
        parent.removeAllViews()
        parent.addView(mView)
        initView(drawable, textToDisplay)
    }

    private fun initView(drawable: Int, textToDisplay: String) {
        initImage(drawable)
        initText(textToDisplay)
    }

    private fun initText(textToDisplay: String) {
        mView.findViewById<PUITextviewDescription>(R.id.tv_empty_description).text = textToDisplay
    }

    private fun initImage(drawable: Int) {
        // drawable is a drawable resource id; it is tinted with the gray text color before it is
        // displayed.
        val imageDrawable = PUIKitToolbox.tint(context, drawable, R.color.ralbetiaColor2TextGray)
        mView.findViewById<ImageView>(R.id.imageView_empty).setImageDrawable(imageDrawable)
    }

    fun remove() {
        mView.remove()
    }

    fun show() {
        mView.show()
    }
}
