/*
 * Builds a cancellation form with a spinner of reasons and a comment block that appears only when
 * a reason equal to the last one is picked. The form then sends the chosen reason and comment to
 * the backend. Construction replaces the parent's children, styles the title, binds the reasons to
 * the spinner and installs a selection listener. That listener creates a CommentView the first
 * time it is needed and reuses it after that. Callers read selectedReason and comment and pass
 * them to commentCancelledBooking, which shows a loading dialog until either callback arrives.
 */
package io.ralbetia.padamvx.rideinfo.cancelledrides

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.views.CommentView
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class CancellationForm(
    internal val context: Context,
    parent: ViewGroup,
    private val cancelationReasons: List<String>
) {
    val view = LayoutInflater.from(context).inflate(R.layout.view_cancellation_form, parent, false)

    /**
     * This stays null until the comment block is first shown. It is never reset, so comment keeps
     * reading it after the block is hidden again.
     */
    private var commentView: CommentView? = null

    /**
     * The spinner position maps straight to a list index because the adapter is built from the
     * same list. An empty list leaves no valid position.
     */
    val selectedReason: String
        get() = cancelationReasons[view.findViewById<Spinner>(R.id.spinner_cancelation_reasons).selectedItemPosition]

    /**
     * This is null while no comment section has been created.
     */
    val comment: String?
        get() = commentView?.getComment()

    init {
        parent.removeAllViews()
        parent.addView(view)
        initView(cancelationReasons)
    }

    private fun initView(reasons: List<String>) {
        initCancelReasonTitle()
        initReasons(reasons)
    }

    private fun initCancelReasonTitle() {
        view.findViewById<TextView>(R.id.tv_cancel_reason_title).text = context.getString(R.string.LABEL_EXPLAIN_WHY)
        view.findViewById<TextView>(R.id.tv_cancel_reason_title).setTextColor(
            ContextCompat.getColor(
            view.context,
                R.color.colorText
            )
        )
        view.findViewById<TextView>(R.id.tv_cancel_reason_title).typeface = Typeface.DEFAULT_BOLD
    }

    private fun initReasons(reasons: List<String>) {
        // Each spinner row shows one reason string, drawn with the ralbetia_spinner_text row
        // layout.
        val reasonsAdapter = ArrayAdapter(view.context, R.layout.ralbetia_spinner_text, reasons)
        view.findViewById<Spinner>(R.id.spinner_cancelation_reasons).adapter = reasonsAdapter
        // Spinner also reports its first selection, position 0, when it is laid out. So the
        // comment block's starting visibility is decided by the first reason.
        manageOnReasonSelected()
    }

    private fun initCommentSection() {
        // The guard keeps a single CommentView bound to block_comment, so text typed earlier
        // survives hiding and showing the block.
        if (commentView == null) commentView = CommentView(view.context, view.findViewById(R.id.block_comment))
    }

    private fun manageOnReasonSelected() {
        view.findViewById<Spinner>(R.id.spinner_cancelation_reasons).onItemSelectedListener = object:
            AdapterView.OnItemSelectedListener {
            // Matching is by value, not by position. With ["Late", "Other", "Other"], both
            // position 1 and position 2 open the comment block.
            override fun onItemSelected(adapter: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // Only the last reason of the list opens the comment section
                if (cancelationReasons[position] == cancelationReasons.last()) {
                    showCommentSection()
                } else {
                    hideCommentSection()
                }
            }
            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }
    }

    private fun hideCommentSection() {
        view.findViewById<ConstraintLayout>(R.id.block_comment).remove()
    }

    private fun showCommentSection() {
        initCommentSection()
        // initCommentSection has just assigned commentView, so this check passes whenever it is
        // reached.
        if(commentView != null) view.findViewById<ConstraintLayout>(R.id.block_comment).show()
    }

    /**
     * The context must be an Activity for the keyboard call's cast. The failure callback is
     * optional, and an error dialog is shown either way.
     */
    fun commentCancelledBooking(bookingId: Int, reason: String, comment: String?, success: () -> Unit, failure: ((String, Int) -> Unit)? = null) {
        Toolbox.hideSoftKeyboard(context as Activity)
        // The dialog is dismissed in both callbacks, so it closes whether the request succeeds or
        // fails.
        val loadingDialog = Toolbox.showLoadingDialog(context)

        Ralbetia.api.commentCancelledBooking(bookingId, reason, comment,
            success = { message ->
                loadingDialog.dismiss()
                Toolbox.showToast(context, message, 0)
                success()
            },
            failure = { message, code ->
                loadingDialog.dismiss()
                Toolbox.showErrorDialog(
                    context,
                    message,
                    null,
                    context.getString(R.string.ACTION_OK)
                )
                failure?.invoke(message, code)
            }
        )
    }
}
