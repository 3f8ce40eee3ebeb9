/*
 * Wraps an inflated phone-number form in which a CountryCodePicker is paired with an EditText
 * registered as its carrier-number field. Construction sets the default country, then wires the
 * picker, the field's styling, the validity icon and focus handling. Callers may bind Kotlin
 * property references: the number reference seeds the picker and is then updated on each edit,
 * while the validity reference is set whenever the picker reports a validity change. The
 * FormularDelegate hears about country changes as a clicked element identified by the picker's
 * tag, and about text edits as value changes.
 */
package io.ralbetia.padamvx.utils.phone

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.hbb20.CountryCodePicker
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable
import io.ralbetia.utils.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag
import kotlinx.android.synthetic.main.view_phone_number_form.view.*
import kotlin.reflect.KMutableProperty0

class PhoneNumberFormView(
    private val context: Context,
    parent: ViewGroup,
    defaultCountryCodeName: String,
    private var listener : FormularDelegate) {

    val view: View = LayoutInflater.from(context).inflate(R.layout.view_phone_number_form, parent, false)

    /**
     * The view property is declared above this block, so it is already inflated when this code
     * runs.
     */
    init {
        setCountryCodeName(defaultCountryCodeName)
        initView()
    }

    private fun initView(){
        initCountryPicker()
        initPhoneField()
        manageValidPhoneNumberFormat()
        manageOnFocusPhoneNumberEditText()
        manageOnFocusView()
    }

    private fun setCountryCodeName(codeName : String){
        // Setting the default alone does not change the current selection; the reset that follows
        // applies it.
        view.picker_country_code.setDefaultCountryUsingNameCode(codeName)
        view.picker_country_code.resetToDefaultCountry()
    }

    private fun initPhoneField(){
        setEditionMode()
        setPhoneNumberTextSize()
        setPhoneNumberTextStyle()
        showHint()
    }

    private fun initCountryPicker(){
        // This tag is the string handed to the listener when the country changes.
        view.picker_country_code.tag = context.getString(R.string.CHANGE_COUNTRY_PHONE)
        registerPicker()
        showCodeName()
        setCountryPickerTextSize()
        manageCountryPickerClick()
    }

    private fun setEditionMode(edition : Boolean = true){
        setEditionField(edition)
        setEditionPicker(edition)
    }

    private fun setEditionField(edition : Boolean){
        if (edition) view.edt_phone_number.enable() else view.edt_phone_number.disable()
    }

    private fun setEditionPicker(edition : Boolean){
        view.picker_country_code.setCcpClickable(edition)
    }

    private fun registerPicker(){
        // Registering the field lets the picker read and validate its text, which fullNumber, the
        // validity callbacks and isValidFullNumber depend on.
        view.picker_country_code.registerCarrierNumberEditText(view.edt_phone_number)
    }

    private fun showCodeName(show : Boolean = false){
        view.picker_country_code.showNameCode(show)
    }

    private fun showHint(show : Boolean = true){
        view.picker_country_code.setHintExampleNumberEnabled(show)
    }

    private fun setCountryPickerTextSize(size : Float = 14f){
        // The picker takes a pixel size, so the sp value is converted first, while the EditText's
        // textSize below takes sp directly.
        view.picker_country_code.setTextSize(Toolbox.SPToPX(context.resources , size).toInt())
    }

    private fun setPhoneNumberTextSize(size : Float = 14f){
        view.edt_phone_number.textSize = size
    }

    private fun setPhoneNumberTextStyle(){
        view.edt_phone_number.setBoldText()
    }

    /**
     * For example, with code "33" and fullNumber "33612345678", the result is "612345678". If the
     * number does not start with the code, it is returned unchanged.
     */
    private fun getPhoneNumberWithoutCountryCode() : String{
        val cc = view.picker_country_code.selectedCountryCode
        val fNumber = view.picker_country_code.fullNumber
        // fullNumber starts with the dialing code, without the leading "+"
        return fNumber.removePrefix(cc)
    }

    private fun manageCountryPickerClick(){
        view.picker_country_code.setOnCountryChangeListener {
            listener.formularElementClicked(view.picker_country_code.stringTag())
        }
    }

    /**
     * initView calls this without a reference, so only the icon is toggled. setIsValidReference
     * calls it again with a reference so the flag is stored too.
     */
    private fun manageValidPhoneNumberFormat(referenceValue : KMutableProperty0<Boolean>? = null){
        view.picker_country_code.setPhoneNumberValidityChangeListener {
            referenceValue?.set(it)
            if (it) showValidFormatIcon() else hideValidFormatIcon()
        }
    }

    private fun manageOnTextChangedEditTextPhoneNumber(referenceValue : KMutableProperty0<String>?){
        view.edt_phone_number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

            // The stored value is the full number with a plus sign, not the raw field text.
            override fun afterTextChanged(s: Editable?) {
                referenceValue?.set(getPhoneNumber())
                listener.formularElementValueDidChange()
            }

        })
    }

    private fun manageOnFocusPhoneNumberEditText(){
        // Mirrors the field's focus onto the root view's selected state.
        view.edt_phone_number.setOnFocusChangeListener { v, hasFocus ->
            view.isSelected = hasFocus
        }
    }

    private fun manageOnFocusView(){
        // Forwards focus given to the root view on to the phone field.
        view.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) view.edt_phone_number.requestFocus()
        }
    }

    private fun showValidFormatIcon(){
        view.imageView_valid_content.setImageDrawable(ContextCompat.getDrawable(context , R.drawable.ic_valid))
        view.imageView_valid_content.show()
    }

    private fun hideValidFormatIcon(){
        view.imageView_valid_content.remove()
    }

    fun set(phoneNumber: String){
        view.picker_country_code.fullNumber = phoneNumber
    }

    /**
     * The value is written before the watcher is attached, so seeding it does not notify the
     * delegate.
     */
    fun setPhoneNumberReference(value : KMutableProperty0<String>){
        set(value.get())
        manageOnTextChangedEditTextPhoneNumber(value)
    }

    fun setIsValidReference(value: KMutableProperty0<Boolean>){
        manageValidPhoneNumberFormat(value)
    }

    fun getPhoneNumber(fullNumber : Boolean = true) : String{
        // With the default of true, returns the number with a plus sign and dialing code;
        // otherwise returns only the part after the code.
        return if(fullNumber) view.picker_country_code.fullNumberWithPlus  else getPhoneNumberWithoutCountryCode()
    }

    fun getPhoneField() : EditText{
        return view.edt_phone_number
    }

    fun showCountryCodeName(show : Boolean){
        showCodeName(show)
    }

    fun showHintExample(show: Boolean){
        showHint(show)
    }

    fun setPickerTextSize(size : Float){
        setCountryPickerTextSize(size)
    }

    fun setFieldTextSize(size: Float){
        setPhoneNumberTextSize(size)
    }

    /**
     * Toggles both the field's enabled state and whether the picker can be clicked.
     */
    fun setEdition(edition: Boolean){
        setEditionMode(edition)
    }

    /**
     * Asks the picker whether the whole number, with its code, is valid.
     */
    fun isValidContent() : Boolean{
        return view.picker_country_code.isValidFullNumber
    }

    fun requestFocus(){
        view.edt_phone_number.requestFocus()
    }

}
