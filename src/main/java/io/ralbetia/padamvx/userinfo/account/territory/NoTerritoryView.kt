/*
 * Adds the empty-result placeholder to a parent, labels it "No territory found" with its own icon,
 * and lets callers show or remove it later.
 */
package io.ralbetia.padamvx.userinfo.account.territory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import io.ralbetia.padamvx.R
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class NoTerritoryView(private val context: Context, parent: ViewGroup) {
    /**
     * Inflating with attachToRoot set to true returns the parent itself, so the parent's last
     * child is taken as the placeholder that was just added.
     */
    private val view: View =
        LayoutInflater.from(context).inflate(R.layout.view_no_territory, parent, true)
            .let { parent.getChildAt(parent.childCount - 1) }

    init {
        initView()
    }

    private fun initView() {
        initTitle()
        initIcon()
    }

    private fun initTitle() {
        view.findViewById<TextView>(R.id.textView_no_results).textSize = 14F
        view.findViewById<TextView>(R.id.textView_no_results).text = "No territory found"
    }

    private fun initIcon() {
        view.findViewById<ImageView>(R.id.imageView_no_results).setImageDrawable(context.getDrawable(R.drawable.ic_no_territory))
    }

    fun hide() {
        view.remove()
    }

    fun show() {
        view.show()
    }
}
