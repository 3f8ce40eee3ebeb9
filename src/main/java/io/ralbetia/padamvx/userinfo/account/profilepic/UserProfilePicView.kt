/*
 * Inflates the profile picture layout, writes the uppercased initials in white into its text view
 * and makes that view the only child of the given parent. Both constructors run the same steps in
 * order: inflate without attaching, fill the text, then clear the parent and add the view. The
 * text can only be set after inflation, because every lookup goes through mView.
 */
package io.ralbetia.padamvx.userinfo.account.profilepic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import io.ralbetia.padamvx.R
import io.ralbetia.utils.hide
import io.ralbetia.utils.show
import java.util.Locale

class UserProfilePicView {
    private lateinit var mView: View

    /**
     * Both names must be non-empty, since only their first characters are read; an empty one
     * throws on index 0.
     */
    constructor(context: Context, parent: ViewGroup, firstName: String, lastName: String) {
        initView(context, parent)
        initViewWithFullName(lastName, firstName)
        addView(parent)
    }

    constructor(context: Context, parent: ViewGroup, initials: String) {
        initView(context, parent)
        initViewWithInitials(initials)
        addView(parent)
    }

    private fun addView(parent: ViewGroup) {
        // Clearing first means that building another picture on the same parent replaces the old
        // one instead of stacking it.
        parent.removeAllViews()
        parent.addView(mView)
    }

    private fun initView(context: Context, parent: ViewGroup) {
        mView = LayoutInflater.from(context).inflate(
            R.layout.view_profile_pic,
            parent,
            false
        )
    }

    private fun initViewWithInitials(initials: String) {
        showDefaultProfilePicText(initials)
    }

    private fun initViewWithFullName(lastName: String, firstName: String) {
        // The first name's initial comes first even though lastName is passed first. For example,
        // firstName "ada" and lastName "lovelace" give "al", which is shown as "AL".
        showDefaultProfilePicText("${firstName[0]}${lastName[0]}")
    }

    private fun initUserProfilePic() {
    }

    private fun initProfilePic() {
    }

    private fun initDefaultProfilePicText(initials: String) {
        val textView = mView.findViewById<TextView>(R.id.tv_profile_pic)
        textView.text = initials.uppercase(Locale.getDefault())
        val color = ContextCompat.getColor(mView.context, android.R.color.white)
        mView.findViewById<TextView>(R.id.tv_profile_pic).setTextColor(color)
        // A float passed to textSize is read in scaled pixels.
        mView.findViewById<TextView>(R.id.tv_profile_pic).textSize = 25f
    }

    private fun hideDefaultProfilePicText() {
        mView.findViewById<TextView>(R.id.tv_profile_pic).hide()
    }

    private fun showDefaultProfilePicText(initials: String) {
        mView.findViewById<TextView>(R.id.tv_profile_pic).show()
        initDefaultProfilePicText(initials)
    }

    fun refresh() {
        initProfilePic()
    }
}
