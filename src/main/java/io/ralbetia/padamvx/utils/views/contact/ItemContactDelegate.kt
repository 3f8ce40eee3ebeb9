/*
 * Callback that a contact row calls when tapped, passing the tapped row view.
 */
package io.ralbetia.padamvx.utils.views.contact

import android.view.View

interface ItemContactDelegate {

    fun onClickView(view: View)
}
