/*
 * Applies the same vertical lock to a linear list, where canScrollVertically is true only when the
 * base manager allows it and scrollable has been set.
 */
package io.ralbetia.padamvx.utils.CustomLayoutManager

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class NoScrollLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    var scrollable: Boolean = false

    fun enableScrolling(){
        scrollable = true
    }

    fun disableScrolling(){
        scrollable = false
    }

    override fun canScrollVertically(): Boolean = super.canScrollVertically() && scrollable
}
