/*
 * Builds a promo code entry field inside the given container, replacing whatever the container
 * held, and reports user actions to a delegate. Construction inflates and attaches the layout,
 * shows and resets it, then wires four listeners onto the edit text. Tapping widens the field and
 * forces upper case. Gaining focus resets the field, and emptying the text drops the end icon and
 * the stored code. Pressing Done with non-blank trimmed text asks the delegate to check it and
 * stores it in promoCode. The caller later reports the outcome through showPromoCodeCheckFeedback,
 * which puts a success or error icon at the end of the field.
 */
package io.ralbetia.padamvx.payment.payride.promocode.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.ralbetia_android_design_system_module.pui2.puiedittext.PUIEditTextTag
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.payride.promocode.PromoCodeViewDelegate
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import kotlinx.android.synthetic.main.view_promo_code.view.*

class PromoCodeView(
        private val context: Context,
        private val listener: PromoCodeViewDelegate,
        private val parent: ViewGroup,
        private val bookingId: Int,
        private val propositions: List<PDRTProposition>
) {

    // Inflated with attachToRoot false so the init block can attach it itself after clearing the
    // parent.
    private val view = LayoutInflater.from(context).inflate(R.layout.view_promo_code, parent, false)

    // Holds the last code submitted with Done, trimmed, and goes back to empty when the field text
    // becomes empty.
    var promoCode: String = ""


    /* --- Init view ------------------------------------------------------------- */

    init {
        // Any earlier content of the container, including a previous instance's view, is dropped
        // so only this view is shown.
        parent.removeAllViews()
        parent.addView(view)

        initView()
    }

    private fun initView() {
        show()
        initPromoCodeEditText()
    }

    private fun initPromoCodeEditText() {
        manageOnClickPromoCode()
        manageOnFocusPromoCode()
        manageOnTextChangedPromoCode()
        manageOnValidatePromoCode()
    }

    private fun manageOnClickPromoCode() {
        view.edt_promo_code.setOnClickListener {
            // The AllCaps filter is applied only after a tap, and resetPromoCodeView clears it
            // again.
            view.edt_promo_code.filters = arrayOf(InputFilter.AllCaps())
            val layoutParams: ViewGroup.LayoutParams = it.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            view.layoutParams = layoutParams

            listener.onPromoCodeClicked()
        }
    }

    private fun manageOnFocusPromoCode() {
        view.edt_promo_code.onFocusChangeListenerExtended = { _, hasFocus, _ ->
            if (hasFocus) {
                resetPromoCodeView()
            }
        }
    }

    private fun manageOnTextChangedPromoCode() {
        view.edt_promo_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only the empty case is handled: editing to other text leaves promoCode and the
                // icon as they were until the next Done.
                if (s == null || s.isEmpty()) {
                    setEndDrawable(null)
                    promoCode = ""
                }
            }
        })
    }

    private fun manageOnValidatePromoCode() {
        view.edt_promo_code.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    // For example, "  ab12 " is trimmed to "ab12" before it is sent and stored.
                    val promoCodeValue = view.edt_promo_code.text.toString().trim()

                    if (promoCodeValue.isNotEmpty()) {
                        // The delegate is called before promoCode is updated, so a synchronous
                        // read of promoCode inside checkPromoCode still sees the previous value.
                        listener.checkPromoCode(bookingId, propositions, promoCodeValue)
                        promoCode = promoCodeValue
                    } else {
                        // Blank or whitespace-only input shows an inline error and never reaches
                        // the delegate.
                        view.edt_promo_code.error = context.getString(R.string.FLOW_HELPER_NO_PROMO_CODE)
                    }
                    // Returning true consumes the Done action; other actions return false so their
                    // default handling runs.
                    true
                }
                else -> false
            }
        }
    }

    private fun setEndDrawable(drawable: Drawable?) {
        // Index 0 is the left drawable, which is kept; top and bottom are cleared, and the right
        // slot takes the given drawable, or nothing when it is null.
        val drawables = view.edt_promo_code.compoundDrawables
        view.edt_promo_code.setCompoundDrawablesWithIntrinsicBounds(drawables[0], null, drawable, null)
    }


    /* --- Manage view visibility ------------------------------------------------ */

    fun show() {
        view.show()
        // Showing always resets, so the field comes back without the tap filter, the tap width or
        // a result icon.
        resetPromoCodeView()
    }

    fun hide() {
        view.remove()
    }

    fun resetPromoCodeView() {
        // An empty array removes the AllCaps filter added by a tap.
        view.edt_promo_code.filters = arrayOf()
        val layoutParams: ViewGroup.LayoutParams = view.edt_promo_code.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        view.layoutParams = layoutParams
        setEndDrawable(null)
        view.edt_promo_code.resetState()
    }


    /* --- Manage promo code result ---------------------------------------------- */

    fun showPromoCodeCheckFeedback(isSuccess: Boolean) {
        // Only the end icon changes here; promoCode keeps the submitted value whatever the result.
        if (isSuccess) {
            setEndDrawable(ContextCompat.getDrawable(context, R.drawable.ic_dialog_success))
        } else {
            setEndDrawable(ContextCompat.getDrawable(context, R.drawable.ic_dialog_error))
        }
    }

}
