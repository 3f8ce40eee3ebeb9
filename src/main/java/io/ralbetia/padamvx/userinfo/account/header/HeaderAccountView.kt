/*
 * Builds the account header block from the name and email passed in at construction, and replaces
 * whatever the parent container held. The constructor inflates the layout, swaps it into the
 * parent, then styles and fills the name, the email and the profile picture, in that order. After
 * that, only updateUserInfo changes the block, and it rewrites just the name and email texts. The
 * profile picture keeps the names given at construction.
 */
package io.ralbetia.padamvx.userinfo.account.header

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewSimplePrimary
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.userinfo.account.profilepic.UserProfilePicView

class HeaderAccountView(private val context: Context, parent: ViewGroup, firstName: String, lastName: String, displayEmail: String) {

    /**
     * Inflated without attaching, so init can clear the parent first and then add this view as its
     * only child.
     */
    private val mView: View = LayoutInflater.from(context).inflate(R.layout.view_header_account, parent, false)

    init {
        parent.removeAllViews()
        parent.addView(mView)

        initView(firstName, lastName, displayEmail)
    }

    private fun initView(firstName: String, lastName: String, email: String) {
        initBlockAccountDisplay(firstName, lastName, email)
    }

    private fun initBlockAccountDisplay(firstName: String, lastName: String, email: String) {
        initAccountDisplayName(firstName, lastName)
        initAccountEmail(email)
        initProfilePic(firstName, lastName)
    }

    private fun initProfilePic(firstName: String, lastName: String) {
        UserProfilePicView(context, mView.findViewById(R.id.block_profile_pic), firstName, lastName)
    }

    private fun initAccountDisplayName(firstName: String, lastName: String) {
        mView.findViewById<PUITextviewSimplePrimary>(R.id.tv_display_name).apply {
            setTextColor(ContextCompat.getColor(context, R.color.ralbetiaColor2Black))
            textSize = 17f
        }
        // Styling is set once here; later calls to updateDisplayName change only the text.
        updateDisplayName(firstName, lastName)
    }

    private fun initAccountEmail(email: String) {
        mView.findViewById<TextView>(R.id.tv_user_email).apply {
            setTextColor(ContextCompat.getColor(context, R.color.ralbetiaColor2TextGray))
            textSize = 18f
        }
        updateDisplayEmail(email)
    }

    private fun updateDisplayEmail(email: String) {
        mView.findViewById<TextView>(R.id.tv_user_email).text = email
    }

    private fun updateDisplayName(firstName: String, lastName: String) {
        // Joins first and last names with one space, so "Ana" and "Ruiz" give "Ana Ruiz"; an empty
        // last name leaves a trailing space.
        mView.findViewById<PUITextviewSimplePrimary>(R.id.tv_display_name).text = "$firstName $lastName"
    }

    fun updateUserInfo(firstName: String, lastName: String, email: String) {
        updateDisplayName(firstName, lastName)
        updateDisplayEmail(email)
    }


}
