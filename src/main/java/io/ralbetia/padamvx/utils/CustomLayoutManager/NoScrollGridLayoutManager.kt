/*
 * Grid layout manager whose vertical scrolling stays locked until enableScrolling is called, since
 * scrollable starts false and is ANDed with the parent's answer, so horizontal scrolling is
 * untouched.
 */
package io.ralbetia.padamvx.utils.CustomLayoutManager

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

class NoScrollGridLayoutManager
constructor(context: Context,
            spanCount: Int, orientation: Int, reverseLayout: Boolean) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    var scrollable: Boolean = false

    fun enableScrolling() {
        scrollable = true
    }

    fun disableScrolling() {
        scrollable = false
    }

    override fun canScrollVertically(): Boolean = super.canScrollVertically() && scrollable
}
