/*
 * Builds the menu header and switches it between a logged-in account block and a sign-up/sign-in
 * block. The constructor inflates the layout, puts it in place of the parent's children, runs
 * refreshView and then attaches the current server view once. refreshView reads the login state
 * from Ralbetia.loginService and can be called again to rebuild the visible block. Each run
 * reinstalls that block's click listeners and, for a customer, builds a new profile picture view.
 * Clicks are forwarded to the MenuNavigationListener rather than handled here.
 */
package io.ralbetia.padamvx.userinfo.account.header

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimaryOutlined
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewPageLink
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.MenuNavigationListener
import io.ralbetia.padamvx.userinfo.account.profilepic.UserProfilePicView
import io.ralbetia.padamvx.utils.views.CurrentServerView
import io.ralbetia.utils.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag

class HeaderMenu(private val context: Context, parent: ViewGroup, private val listener: MenuNavigationListener) {


    /**
     * Inflated detached, so init can clear the parent and make this view its only child.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.nav_header_main, parent, false)

    private var mUserProfilePicView: UserProfilePicView? = null


    init {
        parent.removeAllViews()
        parent.addView(view)
        refreshView()

        // Runs once, unlike the blocks that refreshView rebuilds.
        initServerName()
    }


    private fun initAccountView() {
        view.findViewById<ConstraintLayout>(R.id.block_account).show()
        view.findViewById<ConstraintLayout>(R.id.block_no_account).remove()

        initMyAccountTitle()
        initUserName()
        initUserProfilePic()


        manageOnClickHeader()
    }

    private fun initMyAccountTitle() {
        view.findViewById<TextView>(R.id.tv_my_account).text = view.context.getString(R.string.LABEL_MY_ACCOUNT_SETTINGS)
        view.findViewById<TextView>(R.id.tv_my_account).setTextColor(PUIKitToolbox.determineContrastedColor(ContextCompat.getColor(context, R.color.colorPrimary))
        )
    }

    private fun initUserName() {
        // If the user is missing or is not a PCustomer, the name is null, which clears the text.
        val customer = Ralbetia.user as? PCustomer
        setUserNameText(customer?.fullName)
    }

    private fun setUserNameText(name: String?) {
        view.findViewById<TextView>(R.id.tv_user_name).text = name
        view.findViewById<TextView>(R.id.tv_user_name).setBoldText()
        view.findViewById<TextView>(R.id.tv_user_name).setTextColor(PUIKitToolbox.determineContrastedColor(ContextCompat.getColor(context, R.color.colorPrimary)))

    }


    private fun initUserProfilePic() {
        val customer = Ralbetia.user as? PCustomer
        // No profile picture is built unless the user is a PCustomer, so the field can stay null
        // or keep the previous view.
        if (customer != null){
            this.mUserProfilePicView = UserProfilePicView(view.context, view.findViewById(R.id.block_profile_pic), customer.firstName, customer.lastName)
        }

    }

    private fun initServerName() {
        CurrentServerView(view.context, view.findViewById(R.id.block_current_server))
    }

    private fun manageOnClickHeader() {
        view.setOnClickListener {
            // Forwards the header's tag, read through stringTag, to the listener.
            listener.onClickHeader(it.stringTag())
        }
    }

    private fun initNoAccountView() {

        view.findViewById<ConstraintLayout>(R.id.block_account).remove()
        view.findViewById<ConstraintLayout>(R.id.block_no_account).show()

        initSignUpButton()
        initSignInButton()
    }

    private fun initSignUpButton() {
        view.findViewById<PUIButtonPrimaryOutlined>(R.id.btn_sign_up).setText(R.string.ACTION_REGISTER)

        manageSignUpButton()
    }

    private fun manageSignUpButton() {
        view.findViewById<PUIButtonPrimaryOutlined>(R.id.btn_sign_up).setOnClickListener {
            listener.onClickSignUp()
        }
    }

    private fun initSignInButton() {
        view.findViewById<PUITextviewPageLink>(R.id.btn_sign_in).setText(R.string.ACTION_ALREADY_AN_ACCOUNT)

        manageSignInButton()
    }

    private fun manageSignInButton() {
        view.findViewById<PUITextviewPageLink>(R.id.btn_sign_in).setOnClickListener {
            listener.onClickSignIn()
        }
    }

    fun refreshView() {
        // Each call re-reads the login state and sets up only the matching block, so it must be
        // run again when that state changes.
        if (Ralbetia.loginService.isLogged()) {
            initAccountView()
        } else {
            initNoAccountView()
        }
    }

}
