// Stand-in for FancyShowCaseView's OnViewInflateListener (me.toptas.fancyshowcase, not served by Maven).
package me.toptas.fancyshowcase.listener

import android.view.View

interface OnViewInflateListener {
    fun onViewInflated(view: View)
}
