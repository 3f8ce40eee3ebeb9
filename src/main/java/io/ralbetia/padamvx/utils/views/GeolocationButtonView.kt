/*
 * Puts a locate-me icon into a parent, replacing its children. A tap logs an analytics click and
 * then calls the delegate. The icon comes from a drawable resource set at construction. The click
 * handler and the tracking both look up the same image view by id. Tracking is skipped when no
 * screen name was given, so in that case the delegate call is the only effect of a tap.
 */
package io.ralbetia.padamvx.utils.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.LocationButtonDelegate
import io.ralbetia.utils.stringTag

class GeolocationButtonView(private val context: Context, parent: ViewGroup, private val listener: LocationButtonDelegate, private val screenName: String? = null) {

    private val mView: View = LayoutInflater.from(context).inflate(R.layout.view_geolocation_button, parent, false)

    init {
        // Removing the parent's existing views first keeps a single button even if this class is
        // built again on the same parent.
        parent.removeAllViews()
        parent.addView(mView)
        initView()
    }

    // -----------------------------------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------- SETUP VIEW -------------------------------------------------------------
    // -----------------------------------------------------------------------------------------------------------------------------------
    private fun initView() {
        initGeolocationIcon()
        manageOnClickGeolocationListener()
    }

    private fun initGeolocationIcon() {
        // getDrawable can return null; passing null to setImageDrawable leaves the icon blank
        // instead of failing.
        val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_geoloc)
        mView.findViewById<ImageView>(R.id.imageView_locate).setImageDrawable(drawable)
    }

    private fun manageOnClickGeolocationListener() {
        mView.findViewById<ImageView>(R.id.imageView_locate).setOnClickListener {
            // Tracking runs first, so the click is logged before the delegate acts.
            trackClick()
            listener.onClickLocationButton()
        }
    }

    private fun trackClick() {
        // The default null screenName skips tracking, and a null analytics manager skips it too.
        screenName?.let {
            Ralbetia.analyticsManager?.apply {
                trackClic(it, mView.findViewById<ImageView>(R.id.imageView_locate).stringTag())
            }
        }
    }
}
