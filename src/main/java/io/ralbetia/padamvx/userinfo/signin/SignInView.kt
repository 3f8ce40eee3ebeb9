/*
 * Builds the sign-in screen inside a given parent: it inflates the layout, fills in the title, the
 * form list, the sign-in button and the sign-up and forgot-password links, then sets up the server
 * and debug blocks. The form state lives in mSignInForm, which the FormularAdapter renders and
 * which the button and the sign-up link read. Pressing sign-in checks the form and calls the login
 * service with the typed email and password. On success it tells the delegate; on failure it
 * writes the returned errors back into the form and shows a dialog. Public remove and update
 * methods let the owner trim or retitle the screen after construction.
 */
package io.ralbetia.padamvx.userinfo.signin

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PPopup
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewPageLink
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.FormularAdapter
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.padamvx.utils.views.CurrentServerView
import io.ralbetia.padamvx.utils.views.DebugSettingsView
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag

import org.json.JSONObject

/**
 * debugListener defaults to null and is handed unchanged to DebugSettingsView.
 */
class SignInView (private val context: Context, private val parent: ViewGroup, internal val listener: SignInViewDelegate, private val debugListener: DebugSettingsView.DebugSettingsDelegate? = null) :
    FormularDelegate {

    /**
     * Because attachToRoot is true, inflate returns the parent itself rather than the layout's
     * root, so every findViewById below searches the whole parent.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.view_sign_in, parent, true)
    lateinit var mSignInForm : SignInFormular
    internal lateinit var mSignInFormAdapter: FormularAdapter

    /**
     * Init
     */
    init {
        initView()
    }

    /**
     * initView
     */
    private fun initView()
    {
        // The form must exist before initSignInFormAdapter runs, since the adapter is built from
        // it, so this order matters for the lateinit fields.
        mSignInForm = SignInFormular(context)

        initSignInTitle()
        initSignInFormAdapter()
        initSignInValidateButton()
        initSignUpFeature()
        initForgotPasswordTextView()
        initCurrentServerView()
        initDebugSettingsView()
    }

    /**
     * initSignInTitle
     */
    private fun initSignInTitle()
    {
        view.findViewById<PUITextviewTitlePage>(R.id.tv_sign_in_title).text = context.getString(R.string.PAGE_TITLE_WELCOME)
    }

    /**
     * initSignInFormAdapter
     */
    private fun initSignInFormAdapter()
    {
        view.findViewById<RecyclerView>(R.id.recyclerView_sign_in_form).layoutManager = LinearLayoutManager(context)

        // This view is passed as the FormularDelegate, so form events from the adapter come back
        // to this class.
        mSignInFormAdapter = FormularAdapter(context, mSignInForm, this)
        view.findViewById<RecyclerView>(R.id.recyclerView_sign_in_form).adapter = mSignInFormAdapter
    }

    /**
     * initSignInValidateButton
     */
    private fun initSignInValidateButton()
    {
        view.findViewById<PUIButtonPrimary>(R.id.btn_validate_sign_in).text = context.getString(R.string.ACTION_SIGNIN)
        manageSignInValidateButton()
    }

    /**
     * manageSignInValidateButton
     */
    private fun manageSignInValidateButton()
    {
        view.findViewById<PUIButtonPrimary>(R.id.btn_validate_sign_in).setOnClickListener {
            // An invalid form never reaches the network: the list is refreshed so the field states
            // are redrawn, and a generic empty-fields message is shown instead.
            if (mSignInForm.isValid())
                signIn()
            else {
                mSignInFormAdapter.refreshForm()
                val errorMessage = context.getString (R.string.FLOW_HELPER_FAILURE_EMPTY_FIELDS)
                showErrorDialog(errorMessage)
            }
        }
    }

    /**
     * signIn
     */
    private fun signIn()
    {
        // The loading dialog is dismissed in both callbacks, so it stays up until the service
        // answers either way.
        val loadingDialog = Toolbox.showLoadingDialog(context)

        // The first callback ignores its popup argument and only tells the delegate the user is
        // signed in; the second receives an error message, a code and an optional JSON object.
        Ralbetia.loginService.signIn(mSignInForm.email, mSignInForm.password,
            { popup: PPopup? ->
                loadingDialog.dismiss()
                listener.onUserSignIn()
            },
            { errorMessage: String, errorCode: Int, errorObj: JSONObject? ->
                loadingDialog.dismiss()
                // Errors are stored on the form before refreshForm so the redrawn list shows the
                // per-field messages, then the general message appears in a dialog.
                mSignInForm.setErrors(errorObj)
                mSignInFormAdapter.refreshForm()
                showErrorDialog(errorMessage)
            })
    }

    /**
     * showErrorDialog
     */
    internal fun showErrorDialog(error: String)
    {
        val actionOk = context.getString (R.string.ACTION_OK)
        // The dialog has a single OK action and no title.
        Toolbox.showErrorDialog(context, error, null, actionOk)
    }

    /**
     * initSignUpFeature
     */
    private fun initSignUpFeature()
    {
        showSignUpButton()
    }

    /**
     * showSignUpButton
     */
    private fun showSignUpButton()
    {
        // The sign-up link is shown at every setup, since initSignUpFeature calls this
        // unconditionally; its text and click handler are set afterwards.
        view.findViewById<PUITextviewPageLink>(R.id.tv_sign_up).show()
        initSignUpButton()
    }

    /**
     * initSignUpButton
     */
    private fun initSignUpButton()
    {
        view.findViewById<PUITextviewPageLink>(R.id.tv_sign_up).text = context.getString(R.string.ACTION_SIGNUP)
        manageSignUpOnClick()
    }

    /**
     * manageSignUpOnClick
     */
    private fun manageSignUpOnClick()
    {
        view.findViewById<PUITextviewPageLink>(R.id.tv_sign_up).setOnClickListener {
            // Passes the link's tag along with whatever email and password the user has typed so
            // far.
            listener.onClickGoToSignUp(it.stringTag(), mSignInForm.email, mSignInForm.password)
        }
    }

    /**
     * hideSignUpButton
     */
    private fun hideSignUpButton()
    {
        view.findViewById<PUITextviewPageLink>(R.id.tv_sign_up).remove()
    }


    /**
     * initForgotPasswordTextView
     */
    private fun initForgotPasswordTextView()
    {
        view.findViewById<PUITextviewPageLink>(R.id.tv_sign_in_forgot_password).text = context.getString(R.string.ACTION_FORGOT_PASSWORD)
        manageForgotPasswordOnClick()
    }

    /**
     * manageForgotPasswordOnClick
     */
    private fun manageForgotPasswordOnClick()
    {
        view.findViewById<PUITextviewPageLink>(R.id.tv_sign_in_forgot_password).setOnClickListener {
            // Only the link's tag is passed; the typed email is not forwarded.
            listener.onClickForgetPassword(it.stringTag())
        }
    }

    /**
     * initCurrentServerView
     */
    private fun initCurrentServerView()
    {
        // The server and debug helpers are created for their effect on the given blocks, and no
        // reference to them is kept.
        CurrentServerView(context, view.findViewById<ConstraintLayout>(R.id.block_current_server))
    }

    /**
     * initDebugSettingsView
     */
    private fun initDebugSettingsView()
    {
        DebugSettingsView(context, view.findViewById<LinearLayout>(R.id.block_debug_settings), debugListener)
    }

    /**
     * removeBanner
     */
    fun removeBanner()
    {
        view.findViewById<ImageView>(R.id.imageView_banner).remove()
        // With the banner gone, the guideline is moved to 0 percent, the very start of its
        // parent's extent, so the content can use the freed space.
        view.findViewById<Guideline>(R.id.guideline_center_sign_in).setGuidelinePercent(0.0F)
    }

    /**
     * removeServerView
     */
    fun removeServerView()
    {
        view.findViewById<ConstraintLayout>(R.id.block_current_server).remove()
    }

    /**
     * removeDebugSettingsView
     */
    fun removeDebugSettingsView()
    {
        view.findViewById<LinearLayout>(R.id.block_debug_settings).remove()
    }

    /**
     * updateTitle
     */
    fun updateTitle(text: String, size: Float)
    {
        // Replaces the title set in initSignInTitle, and size goes straight to textSize.
        view.findViewById<PUITextviewTitlePage>(R.id.tv_sign_in_title).text = text
        view.findViewById<PUITextviewTitlePage>(R.id.tv_sign_in_title).textSize = size
    }
}
