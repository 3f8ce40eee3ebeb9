/*
 * Builds a cancellation form from an inflated layout: a bold title, a booking thumbnail, a bold
 * reason heading and a spinner filled with the given reason strings. The constructor runs every
 * setup step once, in a fixed order, through initView. Picking the last reason in the spinner
 * shows the comment block and creates its CommentView on first show; any other pick removes the
 * block. Callers read the outcome through getSelectedReason and getComment.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.cancelbooking

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.views.CommentView
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class CancellationReasonBookingView(val context: Activity, booking: PBooking, private val cancelationReasons:
List<String>) {

    /**
     * Inflated with a null parent, so layout params from the XML root are not applied until a
     * caller attaches this view somewhere.
     */
    val view = context.layoutInflater.inflate(R.layout.view_cancel_booking, null)
    /**
     * Stays null until the last reason is first selected, and is then kept for the life of this
     * object.
     */
    private var commentView: CommentView? = null

    init {
        initView(booking, cancelationReasons)
    }

    private fun initView(booking: PBooking, cancelationReasons: List<String>) {
        initTitle()
        initDescription()
        initBookingTitle()
        initBookingInfo(booking)
        initCancelReasonTitle()
        initReasons(cancelationReasons)

    }

    private fun initTitle() {
        view.findViewById<TextView>(R.id.tv_cancel_ride_title).text =
            context.getString(R.string.PAGE_TITLE_CANCELLATION_BOOKING_POPUP)
        view.findViewById<TextView>(R.id.tv_cancel_ride_title).setTextColor(
            ContextCompat.getColor(
                view.context, R.color.colorText
            )
        )
        view.findViewById<TextView>(R.id.tv_cancel_ride_title).typeface = Typeface.DEFAULT_BOLD
        view.findViewById<TextView>(R.id.tv_cancel_ride_title).textSize = 18.0f

    }

    private fun initDescription() {

    }

    private fun initBookingTitle() {
        view.findViewById<TextView>(R.id.tv_booking_title).setTextColor(
            ContextCompat.getColor(
                view.context, R.color.colorText
            )
        )
        view.findViewById<TextView>(R.id.tv_booking_title).typeface = Typeface.DEFAULT_BOLD
    }

    private fun initCancelReasonTitle() {
        view.findViewById<TextView>(R.id.tv_cancel_reason_title).text =
            context.getText(R.string.LABEL_EXPLAIN_WHY)
        view.findViewById<TextView>(R.id.tv_cancel_reason_title).setTextColor(
            ContextCompat.getColor(
                view.context, R.color.colorText
            )
        )
        view.findViewById<TextView>(R.id.tv_cancel_reason_title).typeface = Typeface.DEFAULT_BOLD

    }

    /**
     * The constructed BookingThumbnailView is not stored in any field; only the container it is
     * given stays in this view.
     */
    private fun initBookingInfo(booking: PBooking) {
        BookingThumbnailView(
            view.context,
            (view.findViewById<ConstraintLayout>
                (R.id.block_booking_info)),
            booking
        )
    }

    private fun initReasons(cancelationReasons: List<String>) {
        // Rows keep the list order, so a spinner position is the same index in cancelationReasons,
        // which getSelectedReason relies on.
        val adapter = ArrayAdapter(view.context, R.layout.ralbetia_spinner_text, cancelationReasons)
        view.findViewById<Spinner>(R.id.spinner_cancelation_reasons).adapter = adapter
        manageOnReasonSelected()
    }

    private fun initCommentSection() {
        // The null check means only one CommentView is ever created, and later shows reuse it.
        if (commentView == null) commentView = CommentView(view.context, view.findViewById(R.id.block_comment) as ConstraintLayout)
    }

    private fun manageOnReasonSelected() {
        // Selecting the last reason shows the comment field
        view.findViewById<Spinner>(R.id.spinner_cancelation_reasons).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {}
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?,
                    position: Int, id: Long
                ) {
                    // Compares strings, not positions, so any reason equal to the last one also
                    // shows the comment; with reasons ["Late", "Other", "Other"], position 1 shows
                    // it too.
                    if (cancelationReasons[position] == cancelationReasons.last()) {
                        showCommentSection()
                    } else
                        hideCommentSection()
                }
            }
    }

    private fun hideCommentSection() {
        // commentView is left as it is, so a later showCommentSection reuses the same instance.
        view.findViewById<ConstraintLayout>(R.id.block_comment).remove()
    }

    private fun showCommentSection() {
        initCommentSection()
        // initCommentSection has just run, so this check passes and the block is shown whenever
        // the last reason is picked.
        if (commentView != null)
            view.findViewById<ConstraintLayout>(R.id.block_comment).show()
    }

    fun getSelectedReason(): String {
        // Expects a non-empty reason list: an empty spinner reports position -1
        // (INVALID_POSITION), and indexing the list with it throws.
        return cancelationReasons[view.findViewById<Spinner>(R.id.spinner_cancelation_reasons).selectedItemPosition]
    }

    fun getComment(): String? {
        // Null until the last reason has been picked once; after that it returns the comment even
        // when another reason is selected.
        return commentView?.getComment()
    }

}
