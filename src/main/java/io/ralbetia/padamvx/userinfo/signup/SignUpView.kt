/*
 * Builds the sign-up screen inside a parent view group and wires its form, captcha panel, register
 * button and sign-in link. Construction runs initView, which requests a captcha and then binds the
 * form to a FormularAdapter. The current captcha is shared state: the answer field writes into it,
 * the audio button reads its id, and signUp sends it. Every failed check or failed sign-up fetches
 * a new captcha and refreshes the form. User actions are reported to the SignUpViewDelegate, and
 * destroyMediaPlayer releases the audio captcha player.
 */
package io.ralbetia.padamvx.userinfo.signup

import android.content.Context
import android.media.MediaPlayer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PCaptcha
import io.ralbetia.ralbetia_android_design_system_module.pui.tooltip.information.PUIToolTipInformation
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonIconOutlined
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewCardSecondary
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewPageLink
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.FormularAdapter
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag

class SignUpView(private val context: Context, parent: ViewGroup, private val listener: SignUpViewDelegate, email: String? = null, password: String? = null) : FormularDelegate {

    /**
     * With attachToRoot set to true, inflate returns the parent itself, so every findViewById
     * below searches the whole parent hierarchy.
     */
    private val mView: View = LayoutInflater.from(context).inflate(R.layout.view_sign_up, parent, true)
    /**
     * Assigned in initSignUpFormAdapter; any access before that throws.
     */
    private lateinit var mFormAdapter: FormularAdapter
    lateinit var mSignUpForm: SignUpFormular
    /**
     * Null until the first getCaptcha success, so an answer typed before then is dropped by the
     * safe call in the text watcher.
     */
    private var captcha: PCaptcha? = null
    /**
     * Holds at most one player; destroyMediaPlayer nulls it so a new audio request starts from a
     * clean state.
     */
    internal var mediaPlayer: MediaPlayer? = null

    /**
     * Passes field taps from the adapter, which gets this view as its delegate, straight to the
     * listener.
     */
    override fun formularElementClicked(fieldTag: String) {
        listener.onClickedFormularElement(fieldTag)
    }

    init {
        initView(email, password)
    }

    private fun initView(email: String?, password: String?) {
        mSignUpForm = SignUpFormular(context)

        // The captcha request is issued first and fills the image and answer field through its
        // callback, so those views must already exist from inflation.
        loadCaptcha()
        // The carried values are in the form before its fields are bound, so they show
        initSignUpField(email, password)
        initSignUpFormAdapter()
        initSignUpTitle()

        initCaptchaField()

        initSignUpValidateButton()
        initSignInTextView()
    }

    private fun initSignUpFormAdapter() {
        mFormAdapter = FormularAdapter(context, mSignUpForm, this)
        mFormAdapter.bindViewHolderAsFixedList(mView.findViewById(R.id.sign_up_list))
    }

    private fun initSignUpTitle() {
        mView.findViewById<PUITextviewTitlePage>(R.id.tv_sign_up_title).text = context.getString(R.string.PAGE_TITLE_SIGNUP)
    }

    private fun initSignUpField(email: String?, password: String?) {
        // Null or empty values leave the form's own defaults in place.
        if (!email.isNullOrEmpty()) mSignUpForm.email = email!!
        if (!password.isNullOrEmpty()) mSignUpForm.password = password!!
    }

    private fun initCaptchaField() {
        mView.findViewById<EditText>(R.id.edt_captcha_answer).hint = context.getString(R.string.PLACEHOLDER_CAPTCHA)
        manageCaptchaEditText()

        initCaptchaRefreshButton()
        manageCaptchaAudioButton()
        initCaptchaBannerInfo()
    }

    private fun manageCaptchaEditText() {
        mView.findViewById<EditText>(R.id.edt_captcha_answer).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Writes into whichever captcha is current. loadCaptcha clears the field after
                // swapping in a new captcha, so that new captcha starts with an empty answer.
                captcha?.answer = s.toString()
            }

        })
    }

    private fun initCaptchaRefreshButton() {
        manageOnClickCaptchaRefreshButton()

    }

    private fun manageOnClickCaptchaRefreshButton() {
        mView.findViewById<PUIButtonIconOutlined>(R.id.btn_captcha_refresh).setOnClickListener {
            // The image stays removed if the reload fails, because only loadCaptcha's success path
            // shows it again.
            mView.findViewById<ImageView>(R.id.img_captcha).remove()
            loadCaptcha()
        }
    }

    private fun manageCaptchaAudioButton() {
        mView.findViewById<PUIButtonIconOutlined>(R.id.btn_captcha_audio).setOnClickListener {
            captcha?.let {
                // The button does nothing until a captcha has loaded.
                Ralbetia.captchaApi.getAudioCaptcha(it.captchaId,
                        { audioUrl ->
                            destroyMediaPlayer()
                            try {
                                mediaPlayer = MediaPlayer()
                                mediaPlayer!!.setOnCompletionListener { destroyMediaPlayer() }
                                mediaPlayer!!.setDataSource(audioUrl)
                                // prepareAsync fetches the stream off the calling thread and
                                // playback starts once the player is prepared.
                                mediaPlayer!!.setOnPreparedListener { player -> player.start() }
                                // A failed preparation is reported here, as prepare()'s exception was.
                                mediaPlayer!!.setOnErrorListener { _, what, extra ->
                                    Toolbox.showErrorDialog(context, "MediaPlayer error ($what, $extra)", null, context.getString(R.string.ACTION_OK))
                                    // Returning false also triggers the completion listener, so a
                                    // failed stream releases the player too.
                                    false
                                }
                                mediaPlayer!!.prepareAsync()
                            } catch (error: Exception) {
                                // Catches synchronous failures such as setDataSource rejecting the
                                // URL. The player is not released here.
                                Toolbox.showErrorDialog(context, error.toString(), null, context.getString(R.string.ACTION_OK))
                            }
                        },
                        { errorText, _ ->
                            Toolbox.showErrorDialog(context, errorText, null, context.getString(R.string.ACTION_OK))
                        }
                )
            }
        }
    }

    private fun initCaptchaBannerInfo() {
        mView.findViewById<PUIToolTipInformation>(R.id.banner_captcha_info).initToolTipText(context.getString(R.string.TEXT_CAPTCHA))
    }

    private fun initSignUpValidateButton() {
        mView.findViewById<PUIButtonPrimary>(R.id.btn_validate_sign_up).text = context.getString(R.string.ACTION_REGISTER)
        manageOnClickSignUpButton()
    }

    private fun manageOnClickSignUpButton() {
        mView.findViewById<PUIButtonPrimary>(R.id.btn_validate_sign_up).setOnClickListener { view ->
            listener.onClickSignUp(view.stringTag())
            // Emptiness is checked first and password match second. A complete form with
            // mismatched passwords gets the password message, and an incomplete one always gets
            // the empty-fields message.
            if (mSignUpForm.isValid()) {
                if (mSignUpForm.areSamePasswords()) {
                    signUp()
                } else {
                    // Each rejected attempt gets a fresh captcha and a redrawn form before the
                    // error dialog appears.
                    loadCaptcha()
                    mFormAdapter.refreshForm()
                    Toolbox.showErrorDialog(context, context.getString(R.string.FLOW_HELPER_FAILURE_PASSWORD), null, context.getString(R.string.ACTION_OK))
                }
            } else {
                loadCaptcha()
                mFormAdapter.refreshForm()
                Toolbox.showErrorDialog(context, context.getString(R.string.FLOW_HELPER_FAILURE_EMPTY_FIELDS), null, context.getString(R.string.ACTION_OK))
            }
        }
    }

    private fun signUp() {
        // The dialog is dismissed in both the success and the failure callback, so it never
        // outlives the request.
        val loadingDialog = Toolbox.showLoadingDialog(context)
        // Sends the form's current values and the captcha object carrying the typed answer.
        Ralbetia.loginService.signUp(
                email = mSignUpForm.email,
                password = mSignUpForm.password,
                confirmPassword = mSignUpForm.confirmPassword,
                firstName = mSignUpForm.firstName,
                lastName = mSignUpForm.lastName,
                phoneNumber = mSignUpForm.phoneNumber,
                optInMarket = mSignUpForm.marketOptIn,
                captcha = captcha,
                passportId = mSignUpForm.passportId,
                success = {
                    loadingDialog.dismiss()
                    listener.onUserSignUp()
                },
                failure = { errorMessage, _, error ->
                    loadingDialog.dismiss()
                    loadCaptcha()
                    mSignUpForm.setErrors(error)
                    mFormAdapter.refreshForm()
                    Toolbox.showErrorDialog(context, errorMessage, null, context.getString(R.string.ACTION_OK))
                })
    }

    /**
     * Sets the label and attaches the click handler that reports the tag to the listener.
     */
    private fun initSignInTextView() {
        mView.findViewById<PUITextviewPageLink>(R.id.tv_sign_in).text = context.getString(R.string.ACTION_SIGNIN)
        manageOnClickGoToSignInButton()
    }

    private fun manageOnClickGoToSignInButton() {
        mView.findViewById<PUITextviewPageLink>(R.id.tv_sign_in).setOnClickListener { view ->
            listener.onClickGoToSignIn(view.stringTag())
        }
    }

    /**
     * Replaces the current captcha. It stores the new one before clearing the answer field, so the
     * watcher writes an empty answer into the new captcha and not the old one.
     */
    internal fun loadCaptcha() {
        Ralbetia.captchaApi.getCaptcha({ captcha ->
            this.captcha = captcha
            mView.findViewById<EditText>(R.id.edt_captcha_answer).text.clear()
            mView.findViewById<ImageView>(R.id.img_captcha).setImageBitmap(captcha.image)
            mView.findViewById<ImageView>(R.id.img_captcha).show()
            // Stops any audio still playing, since it was fetched for the previous captcha id.
            destroyMediaPlayer()
        }, { errorText, _ ->
            Toolbox.showErrorDialog(context, errorText, null, context.getString(R.string.ACTION_OK))
        })
    }

    /**
     * Overrides the title set by initSignUpTitle. The size is used in the TextView's default unit.
     */
    fun updateTitle(text: String, size: Float) {
        mView.findViewById<PUITextviewTitlePage>(R.id.tv_sign_up_title).text = text
        mView.findViewById<PUITextviewTitlePage>(R.id.tv_sign_up_title).textSize = size
    }

    /**
     * Shows the description view before filling it, so a call after hideDescription makes it
     * visible again.
     */
    fun setDescription(text: String, size: Float) {
        showDescription()
        mView.findViewById<PUITextviewCardSecondary>(R.id.tv_sign_up_desc).text = text
        mView.findViewById<PUITextviewCardSecondary>(R.id.tv_sign_up_desc).textSize = size
    }

    fun showDescription() {
        mView.findViewById<PUITextviewCardSecondary>(R.id.tv_sign_up_desc).show()
    }

    fun hideDescription() {
        mView.findViewById<PUITextviewCardSecondary>(R.id.tv_sign_up_desc).remove()
    }

    /**
     * Does nothing when no player exists. Reset runs before release.
     */
    fun destroyMediaPlayer() {
        mediaPlayer?.let {
            try {
                it.reset()
                it.release()
                // The field is cleared only when reset and release both succeed. After an
                // exception the old reference stays, and the next call tries again.
                this.mediaPlayer = null
            } catch (error: Exception) {
                error.printStackTrace()
            }

        }
    }
}
