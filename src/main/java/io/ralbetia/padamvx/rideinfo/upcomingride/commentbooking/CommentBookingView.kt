/*
 * Builds and runs a bottom-sheet dialog for editing a booking's comment. Construction inflates the
 * layout, sets up the title, tooltip, text field, character counter and buttons, then attaches the
 * view to a BottomSheetDialog. After that, show() and dismiss() only toggle the dialog. Typing
 * updates a counter against a 100-character cap, and cancel closes the sheet. Confirm hands the
 * current text to CommentBookingViewListener and leaves the sheet open, so the caller decides when
 * to call dismiss().
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.commentbooking

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.pui.tooltip.information.PUIToolTipInformation
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonSecondary
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonSecondaryOutlined
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.stringTag

class CommentBookingView(
    private val context: Context,
    private val mBooking: PBooking,
    private val listener: CommentBookingViewListener,
) {
    /**
     * Screen name reported with the appear event and every button click from this dialog.
     */
    val VIEW_NAME: String = PVXAnalyticsManager.View.COMMENT_DRIVER.rawValue()

    /**
     * Inflated with a null root because the BottomSheetDialog becomes its container in init.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_comment_booking, null, false)
    private val commentBookingDialog = BottomSheetDialog(context)

    /**
     * Maximum comment length, used both by the input filter and as the right-hand number of the
     * counter text.
     */
    private val limitChar = 100

    /**
     * Must stay below the property declarations: Kotlin runs initializers in order, so moving it
     * up would make initView see an unset view or a zero limitChar. The appear event is therefore
     * tracked at construction, not in show().
     */
    init {
        initView()
        commentBookingDialog.setContentView(view)
    }

    private fun initView() {
        Ralbetia.analyticsManager?.track(VIEW_NAME, PAnalyticsManager.EventType.APPEAR)
        initTitle()
        initToolTipInfoView()
        initEditTextCommentView()
        initCancelButton()
        initConfirmButton()
    }

    private fun initTitle() {
        view.findViewById<PUITextviewTitlePage>(R.id.tv_comment_booking_title).text =
            context.getString(R.string.PAGE_TITLE_ADD_INDICATION)
    }

    private fun initToolTipInfoView() {
        val toolTipInfoText = context.getString(R.string.TEXT_INFORMATION_INDICATION)
        view.findViewById<PUIToolTipInformation>(R.id.view_toolTip_information).initToolTipText(
            toolTipInfoText)
    }

    private fun initEditTextCommentView() {
        view.findViewById<TextInputEditText>(R.id.edt_comment).setText(mBooking.comment)
        view.findViewById<TextInputEditText>(R.id.edt_comment)
            .setHint(context.getString(R.string.PLACEHOLDER_COMMENT))
        setLimitCharToComment()
        initLimitCharText()
        manageOnChangeCommentText()
    }

    private fun setLimitCharToComment() {
        // Replaces any filters on the field with a single LengthFilter, so typed or pasted input
        // is cut off at limitChar characters.
        val filterArray = arrayOf<InputFilter>(InputFilter.LengthFilter(limitChar))
        view.findViewById<TextInputEditText>(R.id.edt_comment).filters = filterArray
    }

    private fun initLimitCharText() {
        // The initial counter reflects the saved comment, for example a 12-character comment shows
        // "12/100". Later updates come from the text watcher.
        val commentLength = mBooking.comment.length
        view.findViewById<TextView>(R.id.tv_comment_limit).text =
            "$commentLength/$limitChar"
    }

    private fun manageOnChangeCommentText() {
        view.findViewById<TextInputEditText>(R.id.edt_comment).addTextChangedListener(object :
            android.text.TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires on every edit with the full new text, so its length is the current comment
                // length. A null sequence leaves the counter unchanged.
                updateLimitCharText(s?.length)
            }

            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    private fun updateLimitCharText(inputLength: Int?) {
        inputLength?.let {
            val text = setLimitCharTextColor(it)
            view.findViewById<TextView>(R.id.tv_comment_limit).text =
                text
        }
    }

    /**
     * Returns the counter text, highlighted with holo_red_light via Toolbox.getSpannable only when
     * the length equals limitChar exactly. A length of 100 gives a red "100/100", and 99 gives a
     * plain "99/100".
     */
    private fun setLimitCharTextColor(inputLength: Int): CharSequence {
        val commentLength = "$inputLength/$limitChar"
        val text: CharSequence
        if (inputLength == limitChar) {
            text = Toolbox.getSpannable(
                view.context,
                commentLength,
                android.R.color.holo_red_light,
                true,
                commentLength
            )
        } else {
            text = commentLength
        }
        return text
    }

    private fun initCancelButton() {
        view.findViewById<PUIButtonSecondaryOutlined>(R.id.btn_cancel).text =
            context.getString(R.string.ACTION_CANCEL)
        manageCancelButton()
    }

    private fun initConfirmButton() {
        view.findViewById<PUIButtonSecondary>(R.id.btn_confirm).text =
            context.getString(R.string.ACTION_CONFIRM)
        manageConfirmButton()
    }

    private fun manageCancelButton() {
        view.findViewById<PUIButtonSecondaryOutlined>(R.id.btn_cancel).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())
            // Cancel only closes the sheet; the listener is not notified.
            commentBookingDialog.dismiss()
        }
    }

    private fun manageConfirmButton() {
        view.findViewById<PUIButtonSecondary>(R.id.btn_confirm).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())
            // Reads the field at click time and passes it as a String, which may be empty. The
            // sheet stays open until dismiss() is called.
            listener.onConfirmClicked(view.findViewById<TextInputEditText>(R.id.edt_comment).text.toString())
        }
    }

    fun show() {
        commentBookingDialog.show()
    }

    fun dismiss() {
        commentBookingDialog.dismiss()
    }

}
