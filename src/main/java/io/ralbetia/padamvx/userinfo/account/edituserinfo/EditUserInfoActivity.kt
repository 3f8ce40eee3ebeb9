/*
 * Lets the user edit their email, first name and last name, then sends the changes to the customer
 * profile update call on `Ralbetia.api`. `initView` reads the starting values from a map passed in
 * the launching intent and copies them into a `UserInfoFormular`. A `FormularAdapter` then shows
 * that form in a `RecyclerView`, and the confirm button checks the form before sending it. On
 * success the form takes the values returned in the customer object. On failure the field errors
 * go into the form; in both cases the list is redrawn.
 */
package io.ralbetia.padamvx.userinfo.account.edituserinfo

import android.os.Bundle
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.core.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.utils.formular.FormularAdapter
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.utils.Toolbox

class EditUserInfoActivity : ActivityNode(), FormularDelegate {

    override val name: String
        get() = "Activity_EDIT_USER_INFO"

    private lateinit var mUserInfoFormAdapter: FormularAdapter
    /**
     * Assigned in `setUserInfoFormFromData`, so reading it before `initView` has run throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var mUserInfoForm: UserInfoFormular

    /**
     * These are keys inside the map stored under "extra-hashmap", not separate intent extras.
     */
    companion object {
        private const val EXTRA_USER_EMAIL = "extra-user-email"
        private const val EXTRA_USER_FIRST_NAME = "extra-user-first-name"
        private const val EXTRA_USER_LAST_NAME = "extra-user-last-name"
    }

    /* -----------------------------------------------
                     Lifecycle
   ----------------------------------------------- */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_user_info)

        initView()
    }

    /* -----------------------------------------------
                   Init Views
   ----------------------------------------------- */

    private fun initView(){
        initUserInfoTitle()
        // Must run before `initUserInfoFormView`, because the adapter constructor reads
        // `mUserInfoForm`; swapping the two calls would throw on the uninitialized lateinit.
        setUserInfoFormFromData()
        initUserInfoFormView()
        initValidateButton()
    }

    private fun initUserInfoTitle(){
        findViewById<PUITextviewTitlePage>(R.id.tv_user_info_title).setText(getString(R.string.PAGE_TITLE_MANAGE_ACCOUNT))
    }

    private fun initValidateButton(){
        findViewById<PUIButtonPrimary>(R.id.btn_user_info_validate).setText(getString(R.string.ACTION_CONFIRM))
        manageOnClickValidateButton()
    }

    private fun manageOnClickValidateButton(){
        findViewById<PUIButtonPrimary>(R.id.btn_user_info_validate).setOnClickListener {
            // Only checks that the three fields are non-empty; the server can still reject the
            // values, which is handled in the failure callback.
            if(mUserInfoForm.isValid()){
                updateCustomerInfo()
            } else {
                Toolbox.showErrorDialog(this,
                    getString(R.string.FLOW_HELPER_FAILURE_EMPTY_FIELDS),
                    negativeButtonText = getString(R.string.ACTION_OK)
                )
            }
        }
    }

    private fun updateCustomerInfo(){
        // Kept in a local so both the success and failure callbacks can dismiss it before doing
        // anything else.
        val dialog = Toolbox.showLoadingDialog(this)
        Ralbetia.api.updateCustomerProfile(
            mUserInfoForm.email,
            mUserInfoForm.firstName,
            mUserInfoForm.lastName,
            success = { customer ->
                dialog.dismiss()
                Toast.makeText(
                    this,
                    getString(R.string.FLOW_HELPER_PROFILE_UPDATED),
                    Toast.LENGTH_LONG
                ).show()
                updateUserInfoForm(customer.email,customer.firstName, customer.lastName)
            },
            failure = { error, statusCode, errors ->
                dialog.dismiss()
                mUserInfoForm.setErrors(errors)
                refreshUserFormForm()
                Toolbox.showErrorDialog(this,
                    error,
                    negativeButtonText = getString(R.string.ACTION_OK)
                )
            })
    }

    private fun initUserInfoFormView(){
        mUserInfoFormAdapter = FormularAdapter(this, mUserInfoForm, this)
        findViewById<RecyclerView>(R.id.recyclerView_user_info_form).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView_user_info_form).adapter = mUserInfoFormAdapter
    }

    private fun setUserInfoFormFromData(){
        // Precondition: the launcher must put a `HashMap` under "extra-hashmap" holding String
        // values for all three keys, otherwise these casts throw.
        val data = intent.getSerializableExtra("extra-hashmap") as HashMap<String, Any>

        val email = data[EXTRA_USER_EMAIL] as String
        val firstName = data[EXTRA_USER_FIRST_NAME] as String
        val lastName = data[EXTRA_USER_LAST_NAME] as String

        // Built here and immediately filled; the adapter created afterwards works on this same
        // instance.
        mUserInfoForm = UserInfoFormular(this)
        setUserInfoForm(
            email,
            firstName,
            lastName
        )
    }

    private fun setUserInfoForm(email: String, firstName: String, lastName: String) {
        mUserInfoForm.email = email
        mUserInfoForm.firstName = firstName
        mUserInfoForm.lastName = lastName
    }

    /**
     * Called with the values returned by the server after a successful update, so the fields show
     * what was saved rather than what was typed.
     */
    private fun updateUserInfoForm(email: String, firstName: String, lastName: String) {
        setUserInfoForm(email, firstName, lastName)
        refreshUserFormForm()
    }

    /**
     * Needed after any change to form values or errors, since the adapter does not redraw on its
     * own when the form object changes.
     */
    private fun refreshUserFormForm() = mUserInfoFormAdapter.refreshForm()

}
