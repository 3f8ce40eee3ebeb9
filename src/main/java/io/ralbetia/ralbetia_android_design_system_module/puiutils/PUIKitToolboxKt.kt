/*
 * Visibility and enabled-state View extensions, Java-named wrappers, and the ratio helper used by
 * the luminance code.
 */
@file:JvmName("PUIKitToolboxKt")

package io.ralbetia.ralbetia_android_design_system_module.puiutils

import android.text.Editable
import android.view.View

fun View.show() { visibility = View.VISIBLE }

/**
 * INVISIBLE keeps the layout space, while remove uses GONE.
 */
fun View.hide() { visibility = View.INVISIBLE }

fun View.disable() { isEnabled = false }

fun View.enable() { isEnabled = true }

fun View.remove() { visibility = View.GONE }

/**
 * JvmName avoids a JVM clash with the View.show extension, which compiles to the same static
 * signature.
 */
@JvmName("showView") fun show(v: View) = v.show()

@JvmName("hideView") fun hide(v: View) = v.hide()

@JvmName("removeView") fun remove(v: View) = v.remove()

fun Editable?.isEmpty() {
    if (this != null) {
        // Cast selects the standard CharSequence.isEmpty instead of this extension
        (this as CharSequence).isEmpty()
    }
}

fun Int.percentageOf(value: Int): Float { return (this.toFloat() / value) }
