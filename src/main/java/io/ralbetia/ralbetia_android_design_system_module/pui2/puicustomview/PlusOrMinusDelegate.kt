/*
 * Callback contract for PlusOrMinusView; each method receives the value held after the click.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puicustomview

interface PlusOrMinusDelegate {
    fun onPlusClicked(newCurrentValue: Int)
    fun onMinusClicked(newCurrentValue: Int)
}
