/*
 * Builds a checkbox row for a form item and binds its checked state to a mutable Boolean property,
 * reporting changes to a FormularDelegate. Construction inflates the layout, fills the condition
 * text, shows or removes the optional link and tag, then binds the property taken from
 * item.booleanValue. After binding, a tap on either the box or its text writes the new state into
 * the property before calling formularElementValueDidChange, so the delegate reads the updated
 * value. The inflated view is not attached to parent, so the caller must add view itself.
 */
package io.ralbetia.padamvx.utils.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewLink
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.padamvx.utils.formular.FormularItem
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag

import kotlin.reflect.KMutableProperty0

class CheckboxView(
        private val context: Context,
        parent: ViewGroup,
        private val item: FormularItem,
        private var listener: FormularDelegate
) {

    /**
     * Inflated with attachToRoot false, so parent only supplies layout params here.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.view_checkbox, parent, false)

    /**
     * Property the checked state is written into; it is null only until setReference runs during
     * init.
     */
    private var referenceValue: KMutableProperty0<Boolean>? = null

    init {
        initView()
    }

    private fun initView() {
        initCheckBoxText()
        initCheckBoxAdditionalInfoLink()
        initCheckBoxTag()
        // Must run last because it installs the click listeners. This throws if the item has no
        // booleanValue, and initCheckBoxText throws likewise when checkboxCondition is null.
        setReference(item.booleanValue!!)
    }

    private fun initCheckBoxText() {
        view.findViewById<TextView>(R.id.tv_checkbox_condition).text = item.checkboxCondition!!.checkboxText
    }

    private fun initCheckBoxAdditionalInfoLink() {
        // The link is shown only when the condition has a URL; otherwise its view is removed and
        // any link text is ignored.
        item.checkboxCondition?.additionalLinkUrl?.let { showAdditionalLink(it) } ?: hideAdditionalLink()
    }

    private fun initCheckBoxTag() {
        // The tag is shown only when the condition carries tagText; otherwise its view is removed.
        item.checkboxCondition?.tagText?.let { showTag() } ?: hideTag()
    }

    private fun showAdditionalLink(url: String) {
        view.findViewById<PUITextviewLink>(R.id.tv_checkbox_link).show()
        initAdditionalLinkText()
        manageOnClickAdditionalLink(url)
    }

    private fun initAdditionalLinkText() {
        // Falls back to the ACTION_KNOWMORE string when the condition has a URL but no link text.
        view.findViewById<PUITextviewLink>(R.id.tv_checkbox_link).text = item.checkboxCondition?.additionalLinkText
                ?: context.getString(R.string.ACTION_KNOWMORE)
    }

    private fun manageOnClickAdditionalLink(url: String) {
        view.findViewById<PUITextviewLink>(R.id.tv_checkbox_link).setOnClickListener { Toolbox.startIntentBrowser(context, url) }
    }

    private fun hideAdditionalLink() {
        view.findViewById<PUITextviewLink>(R.id.tv_checkbox_link).remove()
    }

    private fun showTag() {
        view.findViewById<TextView>(R.id.tv_checkbox_tag).show()
        initTagText()
    }

    private fun initTagText() {
        view.findViewById<TextView>(R.id.tv_checkbox_tag).text = item.checkboxCondition?.tagText
                ?: context.getString(R.string.LABEL_OPTIONAL)
    }

    private fun hideTag() {
        view.findViewById<TextView>(R.id.tv_checkbox_tag).remove()
    }

    private fun manageOnClickCheckBox() {
        view.findViewById<AppCompatCheckBox>(R.id.checkbox).setOnClickListener {
            // The click has already toggled the box, so isChecked is the new state to store.
            referenceValue?.set(view.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked)
            listener.formularElementValueDidChange()
        }
    }

    private fun manageOnClickCheckBoxText() {
        // Tapping the text notifies marketing / terms clicks, then toggles the checkbox
        view.findViewById<TextView>(R.id.tv_checkbox_condition).setOnClickListener {
            // The text is compared by value against agreement strings; on a match the text view is
            // tagged and that tag is passed to formularElementClicked before the toggle below.
            if (item.checkboxCondition!!.checkboxText == String.format(context.getString(R.string.TEXT_PERSONAL_DATA_AGREEMENT), "DemoTransit") || item.checkboxCondition!!.checkboxText == ParametersManager.serverParameters.userSettings.marketOptInMessage) {
                it.tag = context.getString(R.string.CHECK_OPTION_MARKET)
                listener.formularElementClicked(it.stringTag())
            }
            if (item.checkboxCondition!!.checkboxText == String.format(context.getString(R.string.TEXT_TERM_AND_CONDITIONS))) {
                it.tag = context.getString(R.string.CHECK_ACCEPT_TERMS)
                listener.formularElementClicked(it.stringTag())
            }
            // Setting isChecked in code does not fire the checkbox's click listener, so the
            // property write and delegate notification are repeated here.
            view.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = !view.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked
            referenceValue?.set(view.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked)
            listener.formularElementValueDidChange()
        }
    }

    /**
     * Public so callers can rebind. Each call replaces both click listeners instead of adding new
     * ones, and it pushes the property's current value into the box.
     */
    fun setReference(referenceValue: KMutableProperty0<Boolean>) {
        this.referenceValue = referenceValue
        setChecked(referenceValue.get())
        manageOnClickCheckBox()
        manageOnClickCheckBoxText()
    }

    /**
     * Changes only what is displayed; neither the bound property nor the delegate is updated.
     */
    fun setChecked(isChecked: Boolean) {
        view.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = isChecked
    }

}
