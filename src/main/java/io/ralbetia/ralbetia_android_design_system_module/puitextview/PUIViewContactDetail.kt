/*
 * A ConstraintLayout that inflates the contact-detail layout into itself and offers setters for
 * that layout's image and text children.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.ralbetia_android_design_system_module.R

class PUIViewContactDetail : ConstraintLayout {

    /**
     * Only the XML-inflation constructor exists, so code cannot create this view from a Context
     * alone.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        inflate(context, R.layout.view_contact_detail, this)
    }

    fun initImage(@DrawableRes resId: Int) {
        // The child is looked up on each call; if the ID is absent from the inflated layout,
        // findViewById returns null and this call throws.
        val image = findViewById<ImageView>(R.id.contact_detail_image)
        image.setImageResource(resId)
    }

    fun initText(text: String) {
        val tv = findViewById<TextView>(R.id.contact_detail_text)
        tv.text = text
    }

}
