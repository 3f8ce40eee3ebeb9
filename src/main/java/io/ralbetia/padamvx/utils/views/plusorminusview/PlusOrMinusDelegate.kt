/*
 * Callbacks receiving a counter's new value, view type and clicked button's tag.
 */
package io.ralbetia.padamvx.utils.views.plusorminusview

interface PlusOrMinusDelegate {

    fun onPlusClicked(newCurrentValue: Int, viewType: String, fieldTag: String)
    fun onMinusClicked(newCurrentValue: Int, viewType: String, fieldTag: String)
}
