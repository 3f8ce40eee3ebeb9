/*
 * Builds the view for one form row according to its type, inside the row's ConstraintLayout
 * container formular_item_vh. bindItemView empties that container and adds a fresh view, so
 * rebinding never stacks views. Text and phone inputs report edits to the delegate. Top spacing is
 * set on the container's layout params, which are RecyclerView params in a list and LinearLayout
 * params in a fixed list.
 */
package io.ralbetia.padamvx.utils.formular

import android.content.Context
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.ralbetia_android_design_system_module.puiview.PUIPasswordForm
import io.ralbetia.ralbetia_android_design_system_module.puiview.PUITextInputForm
import io.ralbetia.padamvx.utils.phone.PhoneNumberFormView
import io.ralbetia.padamvx.utils.views.CheckboxView
import io.ralbetia.utils.Toolbox

import kotlinx.android.synthetic.main.view_formular_item.view.*

class FormularItemVH(itemView: View, private val delegate: FormularDelegate) : RecyclerView.ViewHolder(itemView) {

    // Only position 0 counts as first, and the first row gets no top margin.
    fun bindItemView(item: FormularItem, position: Int, isLastEditText: Boolean) {
        val isFirstElement = position == 0
        itemView.formular_item_vh.removeAllViews()
        itemView.formular_item_vh.addView(createFormularUI(item, itemView.context, itemView.formular_item_vh, isFirstElement, isLastEditText))
    }

    private fun createFormularUI(item: FormularItem, context: Context, parent: ConstraintLayout, isFirstElement: Boolean, isLastEditText: Boolean): View {
        return when(item.type) {
            FormularItemType.TEXTINPUT -> {
                // Text rows get 30dp spacing above them; checkbox and phone rows get 20dp.
                setItemTopMargin(30, isFirstElement, context, parent)
                createFormTextInput(context, item, isLastEditText)
            }
            FormularItemType.CHECKBOX -> {
                setItemTopMargin(20, isFirstElement, context, parent)
                createFormCheckBox(context, item, parent)
            }
            FormularItemType.PHONE_NUMBER -> {
                setItemTopMargin(20, isFirstElement, context, parent)
                parent.removeAllViews()
                createFormPhoneNumber(context, item, parent, isLastEditText)
            }
        }
    }

    private fun createFormTextInput(context: Context, item: FormularItem, isLastEditText: Boolean): View {
        // Safe to unwrap only for items made by textInput, the one factory that sets inputType.
        val formular = initFormInput(item.inputType!!, context)
        formular.setHint(item.hint)
        formular.setReference(item.stringValue!!)
        // A stored error is shown again on each bind, so rebinding after errors are set makes them
        // visible.
        item.errorText?.let { formular.showErrorContent(it) }
        setEditTextActionDone(formular.getInputField(), isLastEditText)
        return formular.getView()
    }

    private fun createFormCheckBox(context: Context, item: FormularItem, parent: ViewGroup): View {
        val formular = CheckboxView(context, parent, item, delegate)
        return formular.view
    }

    private fun createFormPhoneNumber(context: Context, item: FormularItem, parent: ConstraintLayout, isLastEditText: Boolean): View {
        val phoneNumber = PhoneNumberFormView(context, parent,"IT", delegate)
        phoneNumber.setPhoneNumberReference(item.stringValue!!)
        // The validity flag reference set by phoneNumberField.
        phoneNumber.setIsValidReference(item.booleanValue!!)
        setEditTextActionDone(phoneNumber.getPhoneField(), isLastEditText)
        return phoneNumber.view
    }

    private fun initFormInput(inputType: Int, context: Context): PUITextInputForm {
        // Only an exact match picks the password form. TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PASSWORD (0x81) does not equal 0x80, so it gets a plain text form.
        return if(inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            initPasswordForm(context) { delegate.formularElementValueDidChange() }
        } else {
            initTextInputForm(context) {delegate.formularElementValueDidChange()}
        }
    }

    private fun initPasswordForm(context: Context, action: () -> Unit): PUITextInputForm {
        return PUIPasswordForm(context, onTextChange = action)
    }

    private fun initTextInputForm(context: Context, action: () -> Unit): PUITextInputForm {
        return PUITextInputForm(context, onTextChange = action)
    }

    private fun setEditTextActionDone(editText: EditText, isLastEditText: Boolean) {
        // When the flag is false, imeOptions keeps the input's own setting.
        if(isLastEditText) editText.imeOptions = EditorInfo.IME_ACTION_DONE
    }

    /**
     * Adds margin in between these elements.
     */
    private fun setItemTopMargin(margin: Int, isFirstElement: Boolean, context: Context, parent: ConstraintLayout) {
        // Either check may match, depending on whether the row is hosted in a RecyclerView or
        // added to a LinearLayout by the adapter's fixed-list path.
        if (parent.layoutParams is RecyclerView.LayoutParams) {
            val params = parent.layoutParams as RecyclerView.LayoutParams
            // For the first element no margin is set, so margins already on the params stay as
            // they are.
            if (!isFirstElement) params.setMargins(0, Toolbox.Companion.DPtoPX(context.resources, margin).toInt(), 0, 0)
        }

        if (parent.layoutParams is LinearLayout.LayoutParams) {
            val params = parent.layoutParams as LinearLayout.LayoutParams
            // The same dp spacing, converted by Toolbox.DPtoPX and truncated to Int, applied to
            // rows in a fixed LinearLayout list.
            if (!isFirstElement) params.setMargins(0, Toolbox.Companion.DPtoPX(context.resources, margin).toInt(), 0, 0)
        }
    }
}
