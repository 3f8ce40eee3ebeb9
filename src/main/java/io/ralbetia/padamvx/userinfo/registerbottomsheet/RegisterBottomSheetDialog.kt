/*
 * Runs a bottom-sheet dialog whose one inflated layout switches between a sign-up form and a
 * sign-in form, and passes their outcomes on to a RegisterBottomSheetDelegate. Construction builds
 * both form views, picks which one to display and sets the layout as the dialog content. Callers
 * then call show(), which also expands the sheet. Switching forms copies the email and password
 * from the form being left into fields here. A finished sign-in or sign-up dismisses the sheet,
 * greets a PCustomer user and then notifies the delegate.
 */
package io.ralbetia.padamvx.userinfo.registerbottomsheet

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonIconOnMap
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewPageLink
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.userinfo.signin.SignInView
import io.ralbetia.padamvx.userinfo.signin.SignInViewDelegate
import io.ralbetia.padamvx.userinfo.signup.SignUpView
import io.ralbetia.padamvx.userinfo.signup.SignUpViewDelegate
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class RegisterBottomSheetDialog(
    private val context: Context,
    private val listener: RegisterBottomSheetDelegate,
    rootView: ViewGroup? = null,
    showSignIn: Boolean = false
) : SignInViewDelegate,
    SignUpViewDelegate {

    /**
     * expand() looks up this dialog's own design_bottom_sheet container to change its behavior
     * state.
     */
    private val mBottomSheetDialog: BottomSheetDialog = BottomSheetDialog(context)
    /**
     * rootView only supplies layout params, because attachToRoot is false; init makes this the
     * dialog content.
     */
    private val mRegisterView: View = LayoutInflater.from(context)
        .inflate(R.layout.bottom_sheet_dialog_register, rootView, false)
    /**
     * Last scrollY seen by mScrollObserver, so it can tell downward scrolls from upward ones.
     */
    private var mCurrentYPosition = 0
    /**
     * Both form views are lateinit and read by both display methods, so initView builds both
     * before displaying either.
     */
    private lateinit var mSignUpView: SignUpView
    private lateinit var mSignInView: SignInView

    // because we need to save this data when switching from sign in to sign up view
    private var mEmail: String? = null
    private var mPassword: String? = null

    /**
     * Expands only when scrollY has grown. For example, scrolling from 0 to 40 expands and stores
     * 40, then scrolling back to 10 does not expand and stores 10.
     */
    private val mScrollObserver = ViewTreeObserver.OnScrollChangedListener {
        if (mRegisterView.findViewById<NestedScrollView>(R.id.content_scroll_view).scrollY > mCurrentYPosition) {
            expand()
        }
        mCurrentYPosition =
            mRegisterView.findViewById<NestedScrollView>(R.id.content_scroll_view).scrollY
    }

    /**
     * initView runs before setContentView, so the chosen form is already shown when the layout is
     * handed to the dialog.
     */
    init {
        initView(showSignIn)
        mBottomSheetDialog.setContentView(mRegisterView)
    }

    private fun initView(showSignIn: Boolean) {
        manageCloseButton()
        manageScrolling()
        listenDismiss()

        // mEmail and mPassword are still null here because no form switch has happened during
        // construction.
        mSignUpView = SignUpView(context, mRegisterView.findViewById(R.id.base_sign_up_view), this, mEmail, mPassword)
        mSignInView = SignInView(context, mRegisterView.findViewById(R.id.base_sign_in_view), this)
        if(showSignIn) {
            displaySignInView()
        } else {
            displaySignUpView()
        }
    }

    /**
     * Dismisses first, then shows the welcome dialog, and calls the delegate last.
     */
    override fun onUserSignIn() {
        dismiss()
        showWelcomeMessage()
        listener.onSignIn()
    }

    /**
     * displaySignUpView reads the email and password from mSignInView itself.
     */
    override fun onClickGoToSignUp(fieldTag: String, email: String, password: String) {
        displaySignUpView()
    }

    override fun onClickForgetPassword(fieldTag: String) {
        listener.onClickForgetPassword(fieldTag)
    }

    override fun onUserSignUp() {
        dismiss()
        showWelcomeMessage()
        listener.onSignUp()
    }

    override fun onClickGoToSignIn(fieldTag: String) {
        displaySignInView()
    }

    /**
     * Greets only when Ralbetia.user is a PCustomer and does nothing otherwise. The customer's
     * first name is formatted into the connected-helper string.
     */
    private fun showWelcomeMessage() {
        val customer = Ralbetia.user as? PCustomer
        if (customer != null) {
            val message = String.format(context.getString(R.string.FLOW_HELPER_CONNECTED), customer.firstName)
            PUIKitToolbox.showSuccessTempDialog(context, message)
        }
    }

    /**
     * Closes the dialog directly without calling the delegate, but the dismiss listener still
     * runs.
     */
    private fun manageCloseButton() {
        mRegisterView.findViewById<PUIButtonIconOnMap>(R.id.btn_close).setOnClickListener { mBottomSheetDialog.dismiss() }
    }

    private fun manageScrolling() {
        // Registers on the scroll view's tree observer so that every scroll change reaches
        // mScrollObserver.
        mRegisterView.findViewById<NestedScrollView>(R.id.content_scroll_view).viewTreeObserver.addOnScrollChangedListener(mScrollObserver)
        mRegisterView.findViewById<NestedScrollView>(R.id.content_scroll_view).viewTreeObserver.addOnScrollChangedListener { }
    }

    private fun listenDismiss() {
        // Removes mScrollObserver on every dismissal, whether it comes from the close button,
        // dismiss() or sign-in/sign-up.
        mBottomSheetDialog.setOnDismissListener {
            mRegisterView.viewTreeObserver.removeOnScrollChangedListener(
                mScrollObserver
            )
        }
    }

    private fun displaySignUpView() {
        // Saves the sign-in form's values before that form's container is removed.
        mEmail = mSignInView.mSignInForm.email
        mPassword = mSignInView.mSignInForm.password

        mRegisterView.findViewById<LinearLayout>(R.id.base_sign_up_view).show()
        mRegisterView.findViewById<PUITextviewPageLink>(R.id.tv_sign_in).show()
        mRegisterView.findViewById<LinearLayout>(R.id.base_sign_in_view).remove()
        initSignUpView()
    }

    private fun initSignUpView() {
        initGoToSignInButton()
        // The title is set at size 20f and the description at 16f.
        mSignUpView.updateTitle(context.getString(R.string.PAGE_TITLE_SIGNUP_TO_CONTINUE), 20f)
        mSignUpView.setDescription(context.getString(R.string.TEXT_SIGNUP_TO_CONTINUE), 16f)
        disableSignUpScrolling()
    }

    private fun disableSignUpScrolling() {
        // Returning true consumes every touch event on the sign-up container, so its own
        // onTouchEvent never runs. performClick fires for each event, moves included.
        mRegisterView.findViewById<LinearLayout>(R.id.base_sign_up_view).setOnTouchListener { v: View, _: MotionEvent? ->
            v.performClick()
            return@setOnTouchListener true
        }
    }

    private fun initGoToSignInButton() {
        // Runs each time the sign-up form is displayed, resetting the link text and its click
        // handler.
        mRegisterView.findViewById<PUITextviewPageLink>(R.id.tv_sign_in).show()
        mRegisterView.findViewById<PUITextviewPageLink>(R.id.tv_sign_in).setText(R.string.ACTION_SIGNIN)
        manageOnclickGoToSignInButton()
    }

    private fun manageOnclickGoToSignInButton() {
        mRegisterView.findViewById<PUITextviewPageLink>(R.id.tv_sign_in).setOnClickListener { displaySignInView() }
    }

    private fun displaySignInView() {
        // Saves the sign-up form's values, hides the sign-up container and the sign-in link, then
        // strips the banner, server and debug-settings parts from the sign-in view.
        mEmail = mSignUpView.mSignUpForm.email
        mPassword = mSignUpView.mSignUpForm.password
        mRegisterView.findViewById<LinearLayout>(R.id.base_sign_up_view).remove()
        mRegisterView.findViewById<LinearLayout>(R.id.base_sign_in_view).show()
        mRegisterView.findViewById<PUITextviewPageLink>(R.id.tv_sign_in).remove()
        mSignInView.removeBanner()
        mSignInView.removeServerView()
        mSignInView.removeDebugSettingsView()
        mSignInView.updateTitle(context.getString(R.string.PAGE_TITLE_SIGNIN_TO_CONTINUE), 20f)
    }

    fun show() {
        // Expands right after showing. If the container lookup in expand() returns null, the cast
        // throws.
        mBottomSheetDialog.show()
        expand()
    }

    fun hide() {
        mBottomSheetDialog.hide()
    }

    fun dismiss() {
        mBottomSheetDialog.dismiss()
    }

    /**
     * Also called from mScrollObserver on each downward scroll.
     */
    fun expand() {
        val bottomSheet = mBottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet) as FrameLayout
        BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onClickSignUp(fieldTag: String) {
        // Forwards to the inherited default implementation.
        super.onClickSignUp(fieldTag)
    }

    /**
     * Forwards to the inherited default implementation.
     */
    override fun onClickedFormularElement(fieldTag: String) {
        super.onClickedFormularElement(fieldTag)
    }

    /**
     * The dialog never calls this itself, so the owner must call it to release the sign-up view's
     * media player.
     */
    fun destroyMediaPlayer() {
        mSignUpView.destroyMediaPlayer()
    }
}
