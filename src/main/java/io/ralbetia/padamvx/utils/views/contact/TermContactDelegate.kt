/*
 * Callback that a term row calls when tapped, passing the tapped row view.
 */
package io.ralbetia.padamvx.utils.views.contact

import android.view.View

interface TermContactDelegate {

    fun onClickView(view: View)
}
