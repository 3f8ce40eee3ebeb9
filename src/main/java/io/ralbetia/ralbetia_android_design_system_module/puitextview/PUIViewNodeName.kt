/*
 * A ConstraintLayout that inflates the node-name layout, which holds an image, a main text and a
 * time text. The constructor passes the time text to remove, and only initTimeText passes it to
 * show again; removeTimeText repeats the removal. Each method finds its child by ID on every call,
 * so no references are cached between calls.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.puiutils.remove
import io.ralbetia.ralbetia_android_design_system_module.puiutils.show

class PUIViewNodeName : ConstraintLayout {

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        inflate(context, R.layout.view_node_name, this)
        removeTimeText()
    }

    fun initImage(drawable: Drawable) {
        val image = findViewById<ImageView>(R.id.node_name_image)
        image.setImageDrawable(drawable)
    }

    fun initTimeText(text: String) {
        val tv = findViewById<TextView>(R.id.node_name_time)
        // show is called before the text is set, so even an empty string leaves the time text
        // shown.
        show(tv)
        tv.text = text
    }

    fun initText(text: String) {
        val tv = findViewById<TextView>(R.id.node_name_text)
        tv.text = text
    }

    fun setTextSize(size: Float) {
        val tv = findViewById<TextView>(R.id.node_name_text)
        // The float is in scaled pixels, so 16f gives 16sp.
        tv.textSize = size
    }

    fun removeTimeText() {
        val tv = findViewById<TextView>(R.id.node_name_time)
        remove(tv)
    }

}
