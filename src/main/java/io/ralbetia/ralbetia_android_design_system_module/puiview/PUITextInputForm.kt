package io.ralbetia.ralbetia_android_design_system_module.puiview

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.text.method.TransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.puiutils.hide
import io.ralbetia.ralbetia_android_design_system_module.puiutils.show

import kotlin.reflect.KMutableProperty0

/**
 * PUITextInputForm is an UI custom view which contains an editText and displays input text
 */
open class PUITextInputForm @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    private val onTextChange: (() -> Unit)? = null
) : ConstraintLayout(context, attrs, 0) {

    /**
     * Inflated with attachToRoot false, so this view is never added as a child here; everything
     * below works on this detached tree, which callers reach through getView().
     */
    private val mView: View = LayoutInflater.from(context).inflate(R.layout.view_text_input_form, this, false)
    private lateinit var mTextWatcher: TextWatcher
    /**
     * Two-way link to a caller-owned String property; null until setReference is called, and every
     * edit in the field is written back to it.
     */
    private var mReferenceValue: KMutableProperty0<String>? = null

    /**
     * Attributes run before initView, so the text and hint set from XML go in before the text
     * watcher is attached, and they neither show the clear icon nor call the action.
     */
    init {
        initAttributes(attrs)
        initView()
    }

    private fun initAttributes(attrs: AttributeSet?) {
        attrs?.let {
            // Without XML attributes, as in code construction, the text and hint stay empty.
            val typedArray: TypedArray = context.obtainStyledAttributes(it, R.styleable.PUITextInputForm)
            setText(typedArray.getString(R.styleable.PUITextInputForm_text))
            setHint(typedArray.getString(R.styleable.PUITextInputForm_hint))
            typedArray.recycle()
        }
    }

    private fun initView() {

        // Init EditText
        initTextInputFormEditText()

        // Hide Error content
        hideErrorContent()

        // Manage focus on TextForm
        manageOnFocusTextInputFormEditText()
        manageOnFocusView()

    }


    //region Widgets

    /**
     * Init TextInputFormEditText
     */
    private fun initTextInputFormEditText(){
        // Starts unfocused so the icon stays hidden until the user enters the field.
        mView.findViewById<EditText>(R.id.edt_text_input_form).clearFocus()
        manageOnEdtTextInputChanged()
    }

    /**
     * Init error text
     * @param error the information message to communicate to the user
     */
    private fun initErrorText(error: String) = mView.findViewById<TextView>(R.id.tv_text_input_form_error).setTextColor(ContextCompat.getColor(context, R.color.ralbetiaColor2Error))
        .apply { mView.findViewById<TextView>(R.id.tv_text_input_form_error).text = error }

    /**
     * Init view depending of valid input
     */
    private fun initValidContent() = mView.findViewById<AppCompatImageView>(R.id.imageView_text_input_form).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_green_check))

    /**
     * Manage Click focus on EditText
     */
    private fun manageOnFocusTextInputFormEditText(){
        // Focus selects the input block, so its selected state can be styled; losing focus always
        // hides the icon, whatever the text holds.
        mView.findViewById<EditText>(R.id.edt_text_input_form).setOnFocusChangeListener(object : OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                mView.findViewById<ConstraintLayout>(R.id.block_text_input)
                    .isSelected = hasFocus
                if (hasFocus) {
                    manageFocusOnTextContext()
                }
                manageOnUnfocusedTextInput(hasFocus)
            }
        })
    }

    /**
     * Manage Click  focus on View
     */
    private fun manageOnFocusView(){
        // The outer view forwards its focus to the EditText, so focusing the whole form acts like
        // tapping the field.
        mView.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (hasFocus) {
                    mView.findViewById<EditText>(R.id.edt_text_input_form).requestFocus()
                }
            }
        }
    }

    /**
     * Manage cursor position on text focus
     */
    private fun manageFocusOnTextContext(){
        val text = mView.findViewById<EditText>(R.id.edt_text_input_form).text
        // Puts the cursor after the last character, e.g. text "abc" gives selection 3; empty text
        // is left as it is.
        if (text.isNotEmpty()) {
            val cursorPosition = text.length
            mView.findViewById<EditText>(R.id.edt_text_input_form).setSelection(cursorPosition)
        }
    }

    /**
     * Init clear icon
     */
    private fun initClearIcon(){
        initIcon(ContextCompat.getDrawable(context, R.drawable.ic_grey_cross))
        manageOnClickClearIcon()
    }

    /**
     * Init icon
     */
    private fun initIcon(icon: Drawable?) = mView.findViewById<AppCompatImageView>(R.id.imageView_text_input_form).setImageDrawable(icon)


    /**
     * Manage click on clear icon
     */
    private fun manageOnClickClearIcon(){
        mView.findViewById<AppCompatImageView>(R.id.imageView_text_input_form)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    // Clearing fires afterTextChanged as well, so the reference and the action may
                    // be updated twice for one click.
                    mView.findViewById<EditText>(R.id.edt_text_input_form).text.clear()
                    mReferenceValue?.set("")
                    performAction()
                }
            })
    }

    /**
     * Manage on text changed
     */
    private fun manageOnEdtTextInputChanged(){
        // afterTextChanged keeps the reference, error state and action in step on every edit; the
        // icon shows only while the text is not empty.
        mTextWatcher = object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    if (s.isNotEmpty()) {
                        showClearIcon()
                    } else {
                        hideIcon()
                    }
                }
                // With s null this writes the string "null" to the reference.
                initReference(s.toString())
                hideErrorContent()
                performAction()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                if (s?.isEmpty() == true){
                    hideIcon()
                }
            }

            // Shows the icon on every change, even a deletion down to empty; afterTextChanged then
            // hides it again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                showClearIcon()
            }
        }
        mView.findViewById<EditText>(R.id.edt_text_input_form).addTextChangedListener(mTextWatcher)
    }

    /**
     * Manage on textInputFocusChanged
     * @param hasFocus
     */
    private fun manageOnUnfocusedTextInput(hasFocus: Boolean) {
        if (hasFocus){
            if (mView.findViewById<EditText>(R.id.edt_text_input_form).text?.isNotEmpty() == true) {
                showIcon()
            }
        } else {
            hideIcon()
        }
    }

    /**
     * Disable on click on icon
     */
    private fun disableOnClickIcon() = mView.findViewById<AppCompatImageView>(R.id.imageView_text_input_form).setClickable(false)

    /**
     * Enable on click on icon
     */
    private fun enableOnClickIcon() = mView.findViewById<AppCompatImageView>(R.id.imageView_text_input_form).setClickable(true)

    /**
     * Perform an action
     */
    private fun performAction(){
        onTextChange?.invoke()
    }
    //endregion Widgets


    //region Public methods

    /**
     * used for the data binding with a viewModel property
     * @param referenceValue
     */
    fun setReference(referenceValue: KMutableProperty0<String>){
        // setText fires the watcher, which writes the same value straight back to the reference
        // and calls the action.
        mReferenceValue = referenceValue
        // Set default text
        setText(mReferenceValue?.get())

        // Manage cursor position on focus
        manageOnFocusTextInputFormEditText()
    }

    /**
     * used to keep reference value updated
     */
    fun initReference(value: String){
        mReferenceValue?.set(value)
    }

    /**
     * Set hint on edit text
     * @param hint
     */
    fun setHint(hint: String?){
        mView.findViewById<EditText>(R.id.edt_text_input_form).hint = hint
    }

    /**
     *
     * @return the current value of the editText
     */
    fun getTextValue(): String {
        return mView.findViewById<EditText>(R.id.edt_text_input_form).text.toString()
    }

    /**
     * Change the edittext value
     */
    fun setText(text: String?){
        mView.findViewById<EditText>(R.id.edt_text_input_form).setText(text)
    }

    /**
     * Set the cursor position
     */
    fun setSelection(position: Int){
        mView.findViewById<EditText>(R.id.edt_text_input_form).setSelection(position)
    }

    /**
     * Changes only how the text is shown; getText still returns the real characters.
     */
    fun setTransformationMethod(method: TransformationMethod){
        mView.findViewById<EditText>(R.id.edt_text_input_form).transformationMethod = method
    }
    /**
     * Display an error content under the textInput
     * @param error the information message display to user
     */
    fun showErrorContent(error: String){
        // Activate the error state of the text field
        mView.findViewById<ConstraintLayout>(R.id.block_text_input).isHovered = true
        // Shown before the text is set, so the view is visible with its old message for a moment.
        show(mView.findViewById<TextView>(R.id.tv_text_input_form_error))
        initErrorText(error)
    }

    /**
     * Hide the message content under the input field
     */
    fun hideErrorContent(){
        // Put the error state of the text field to false
        mView.findViewById<ConstraintLayout>(R.id.block_text_input).isHovered = false
        hide(mView.findViewById<TextView>(R.id.tv_text_input_form_error))
    }

    /**
     * Display a valid content
     */
    fun showValidContent(){
        // The icon stops taking clicks, so the check mark cannot clear the field; showClearIcon
        // turns clicks back on.
        disableOnClickIcon()
        initValidContent()
    }

    /**
     * Reset the content state, Hide all additional information
     */
    fun resetState(){
        hideIcon()
        hideErrorContent()
    }

    /**
     * Display and init clear icon
     */
    fun showClearIcon(){
        show(mView.findViewById<AppCompatImageView>(R.id.imageView_text_input_form))
        enableOnClickIcon()
        // Puts back the clear-click listener as well, replacing any listener set with
        // setOnClickIconListener.
        initClearIcon()
    }

    /**
     * Set custom icon to the editText
     */
    fun setCustomIcon(icon: Drawable?) = initIcon(icon)

    /**
     * Display the icon on the editText
     */
    fun showIcon() = show(mView.findViewById<AppCompatImageView>(R.id.imageView_text_input_form))

    /**
     * Hide the icon on the editText
     */
    fun hideIcon() = hide(mView.findViewById<AppCompatImageView>(R.id.imageView_text_input_form))

    /**
     * Set custom textWatcher
     * @param watcher to implement
     */
    fun setCustomTextWatcher(watcher: TextWatcher) {
        // Takes off only the built-in watcher; a custom watcher added earlier stays attached, so
        // watchers pile up on repeated calls.
        mView.findViewById<EditText>(R.id.edt_text_input_form).removeTextChangedListener(mTextWatcher)
        mView.findViewById<EditText>(R.id.edt_text_input_form).addTextChangedListener(watcher)
    }

    /**
     * Remove text watcher editText
     */
    fun removeTextWatcher() {
        mView.findViewById<EditText>(R.id.edt_text_input_form).removeTextChangedListener(mTextWatcher)
    }

    /**
     * Remove focus listener on view
     */
    fun removeFocusListener(){
        mView.findViewById<EditText>(R.id.edt_text_input_form).onFocusChangeListener = null
    }

    /**
     * Manage the text input type
     * @param inputType
     */
    fun setEditTextInputType(inputType: Int){
        mView.findViewById<EditText>(R.id.edt_text_input_form).inputType = inputType
    }

    /**
     * Set on clickListener to the editText icon
     */
    fun setOnClickIconListener(listener: OnClickListener){
        mView.findViewById<AppCompatImageView>(R.id.imageView_text_input_form).setOnClickListener(listener)
    }

    /**
     *
     * @return the current value of the editText
     */
    fun getText(): String {
        return mView.findViewById<EditText>(R.id.edt_text_input_form).text.toString()
    }

    /**
     * Returns the inner EditText itself, so changes made by callers go around this class's state
     * handling.
     */
    fun getInputField(): EditText {
        return mView.findViewById(R.id.edt_text_input_form)
    }

    fun getView(): View {
        return mView
    }

    //endregion Public methods

}
