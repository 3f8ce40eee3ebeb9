/*
 * A single-method callback for code that handles a back press itself.
 */
package io.ralbetia.padamvx.utils

interface OnBackPressedListener
{
    fun onBackPressed()
}
