package io.ralbetia.ralbetia_android_design_system_module.puiview

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * Password input form view class
 */
class PUIPasswordForm @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    private val onTextChange: (() -> Unit)? = null
) : PUITextInputForm(context, attrs, onTextChange) {

    /**
     * Runs after the parent init, so these settings override the parent's listeners and icon.
     */
    init {
        initView()
    }

    private fun initView() {
        // Change input type
        initPwdInputType()

        // Init Icon
        initIcon()

        // Manage onTextChanged
        manageOnTextChanged()
    }

    /**
     * Change the text inputType in order to don't display characters
     */
    private fun initPwdInputType() {
        // TYPE_TEXT_VARIATION_PASSWORD is combined with the TYPE_CLASS_TEXT class bit.
        setEditTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)

        // Modify transformation
        showHiddenPassword()
    }

    /**
     * Apply specific behavior on text changed
     */
    private fun manageOnTextChanged(){
        // Replaces the parent watcher, so the eye icon is never swapped for the clear cross and
        // its toggle listener stays in place.
        setCustomTextWatcher(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s?.isNotEmpty() == true) {
                    showPwdIcon()
                }
                initReference(s.toString())
                hideErrorContent()
                performAction()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (s?.isEmpty() == true){
                    hideIcon()
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                showPwdIcon()
            }
        })
    }

    /**
     * Apply behavior on click Pwd Icon
     */
    private fun manageOnClickPwdIcon(){
        setOnClickIconListener(object : View.OnClickListener{
            // Visibility state lives in this listener; it starts hidden to match
            // showHiddenPassword in initPwdInputType.
            var isPwdVisible = false
            override fun onClick(v: View?) {
                isPwdVisible = !isPwdVisible
                managePasswordVisibility(isPwdVisible)
            }
        })
    }

    /**
     * Change password visibility
     * @param visibility
     */
    private fun managePasswordVisibility(visibility: Boolean){
        if (visibility) {
            initVisiblePwdIcon()
            showPlainPassword()
        } else {
            initHiddenPwdIcon()
            showHiddenPassword()
        }
        // Changing the transformation resets the cursor, so it is moved back to the end.
        setSelection(getText().length)
    }

    /**
     * Allow to display clear text
     */
    private fun showPlainPassword(){
        setTransformationMethod(HideReturnsTransformationMethod.getInstance())
    }

    /**
     * Allow to display asterisk on text input
     */
    private fun showHiddenPassword(){
        setTransformationMethod(PasswordTransformationMethod.getInstance())
    }


    /**
     * Init visible icon
     */
    private fun initVisiblePwdIcon() {
        setCustomIcon(ContextCompat.getDrawable(context, R.drawable.ic_eye_visible))
    }

    /**
     * Init Pwd icon
     */
    private fun initIcon(){
        // The icon is set before the watcher, so no text event replaces it first.
        initHiddenPwdIcon()
        manageOnClickPwdIcon()
    }

    /**
     * Init hidden Pwd icon
     */
    private fun initHiddenPwdIcon() = setCustomIcon(ContextCompat.getDrawable(context, R.drawable.ic_eye_hidden))

    private fun showPwdIcon(){
        showIcon()
    }

    /**
     * Private copy, since the parent's performAction is private and cannot be called here.
     */
    private fun performAction(){
        onTextChange?.invoke()
    }
}
