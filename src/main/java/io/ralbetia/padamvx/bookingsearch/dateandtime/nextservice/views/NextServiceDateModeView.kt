/*
 * Supplies the "as soon as possible" date mode: it inflates its layout, makes it the parent's only
 * child and styles the date and time labels. It reports a next-service request restricted on
 * departure, and the date is the current time at each call. Building an instance changes the
 * parent, so it should only be created when this mode is to be shown.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime.nextservice.views

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.DateMode
import io.ralbetia.services.RequestType
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter

import java.text.DateFormat
import java.util.Date

class NextServiceDateModeView(private val context: Context,
                              parent: ViewGroup): DateMode {

    private val view: View = LayoutInflater
            .from(context)
            .inflate(R.layout.view_next_service_date, parent, false)

    override fun getView(): View = view
    override fun getName(): String = context.getString(R.string.ACTION_ASAP)
    override fun getRequestType() = RequestType.NEXT_SERVICE
    override fun getTimeRestrictionType() = TimeRestrictionType.DEPARTURE
    /**
     * Read fresh on every call, so the request always carries the current time, not the
     * construction time.
     */
    override fun getDate(): Date = Date()


    /**
     * Runs after the view property above is inflated, because initializers and init blocks run in
     * declaration order. Clearing the parent first replaces whatever mode view was there.
     */
    init {
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    private fun initView() {
        initAsapDate()
        initAsapTime()
    }

    private fun initAsapDate() {
        view.findViewById<TextView>(R.id.tv_next_service_date).typeface = Typeface.DEFAULT_BOLD
        view.findViewById<TextView>(R.id.tv_next_service_date).setTextColor(ContextCompat.getColor(context,
                R.color.colorPrimary))
    }

    private fun initAsapTime() {
        // The label is set once, so it shows the time at construction in SHORT style, while
        // getDate keeps moving.
        view.findViewById<TextView>(R.id.tv_next_service_time).text = DateFormatter.formatTime(Date(), DateFormat.SHORT)
        view.findViewById<TextView>(R.id.tv_next_service_time).setTextColor(ContextCompat.getColor(context,
                R.color.colorPrimary))
    }

}
