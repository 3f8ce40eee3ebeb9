/*
 * Builds a cancellation feedback panel with a title and a message and puts it into the given
 * container. All the work happens during construction: the layout is inflated, the container's old
 * children are cleared, the panel is added, and the title and message are filled in. There are no
 * public methods, so callers only need to construct it.
 */
package io.ralbetia.padamvx.rideinfo.cancelledrides

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewLabel
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewText
import io.ralbetia.padamvx.R
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.show

class BookingCancellationFeedbackView(
    private val context: Context,
    parent: ViewGroup,
    title: String,
    message: String
) {
    /**
     * Passing false returns the inflated panel itself, not the parent, and leaves adding it to the
     * init block. This initializer must stay above init, because Kotlin runs initializers in
     * declaration order.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_cancellation_feedback, parent, false)
    init {
        // Clearing first means the parent holds only this panel, so building it again on the same
        // parent replaces it instead of stacking a second one.
        parent.removeAllViews()
        parent.addView(view)
        initView(title, message)
    }

    private fun initView(title: String, message: String) {
        initTitle(title)
        initMessage(message)
    }

    private fun initTitle(title: String) {
        // The same title view is looked up for each of these three steps, and it is shown before
        // its text is set.
        view.findViewById<PUITextviewLabel>(R.id.tv_cancellation_feedback_title).show()
        view.findViewById<PUITextviewLabel>(R.id.tv_cancellation_feedback_title).text = title
        view.findViewById<PUITextviewLabel>(R.id.tv_cancellation_feedback_title).setBoldText()
    }

    private fun initMessage(message: String) {
        view.findViewById<PUITextviewText>(R.id.tv_cancellation_feedback_message).show()
        view.findViewById<PUITextviewText>(R.id.tv_cancellation_feedback_message).text = message
    }
}
