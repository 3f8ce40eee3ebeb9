/*
 * Shows read-only cancellation details for a booking: a bold title, the stored reason and, when
 * one exists, the user's comment. Construction clears the parent container and adds this panel. It
 * then reads everything from booking.userFeedback, which must be non-null, or the !! operator
 * throws a NullPointerException.
 */
package io.ralbetia.padamvx.rideinfo.cancelledrides

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewSimple
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewSimplePrimary
import io.ralbetia.padamvx.R
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.show

class CancellationInfoView(private val context: Context, parent: ViewGroup, booking: PBooking) {
    /**
     * Inflating without attaching keeps the panel as the returned view, and init adds it after
     * clearing the parent.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_cancellation_info, parent, false)

    init {
        parent.removeAllViews()
        parent.addView(view)
        initView(booking)
    }

    private fun initView(booking: PBooking) {
        initTitle()
        initReason(booking.userFeedback!!.cancellationReason)
        // When the comment is empty, the comment view is left as the layout defines it and is
        // never shown or filled.
        if (booking.userFeedback!!.comment.isNotEmpty()) initComment(booking.userFeedback!!.comment)
    }

    private fun initTitle() {
        view.findViewById<TextView>(R.id.tv_cancelation_title).text = context.getString(R.string.LABEL_EXPLAIN_WHY)
        view.findViewById<TextView>(R.id.tv_cancelation_title).setBoldText()
    }

    private fun initReason(reason: String) {
        // The reason view is shown before its text is set, and the comment view follows the same
        // order.
        view.findViewById<PUITextviewSimplePrimary>(R.id.tv_cancelation_reason).show()
        view.findViewById<PUITextviewSimplePrimary>(R.id.tv_cancelation_reason).text = reason
    }

    private fun initComment(comment: String) {
        view.findViewById<PUITextviewSimple>(R.id.tv_cancelation_comment).show()
        view.findViewById<PUITextviewSimple>(R.id.tv_cancelation_comment).text = comment
    }

}
