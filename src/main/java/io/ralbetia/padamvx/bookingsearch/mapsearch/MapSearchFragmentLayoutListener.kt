/*
 * A one-shot global layout listener: on the first layout pass it unregisters itself, then has the
 * fragment's marketing event manager set the given layout under the fragment's screen name.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch

import android.view.View
import android.view.ViewTreeObserver

import androidx.constraintlayout.widget.ConstraintLayout

class MapSearchFragmentLayoutListener(private val vto: ViewTreeObserver,
                                      private val view: View,
                                      private val fragment: MapSearchFragment,
                                      private val layout: ConstraintLayout)
    : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // A dead ViewTreeObserver throws when used, so the view's current observer is used for
        // removal instead.
        if (vto.isAlive) {
            vto.removeOnGlobalLayoutListener(this)
        } else
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        fragment.mMarketingEventManager.set(layout, fragment.SCREEN_NAME)
    }

}
