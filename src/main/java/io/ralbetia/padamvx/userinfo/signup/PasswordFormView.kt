/*
 * Inflates a two-field password form into a given container and exposes the current text of both
 * fields as strings. All layout work happens in the constructor: the init block replaces the
 * parent's children with the inflated view, then gives each field a hint, a bold typeface and a
 * text size of 16. The getters look up their field on every access, so callers get the text as it
 * is at that moment.
 */
package io.ralbetia.padamvx.userinfo.signup

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.ralbetia.ralbetia_android_design_system_module.puiedittext.PUIEdittextInformation
import io.ralbetia.padamvx.R

class PasswordFormView(private val context: Context, parent: ViewGroup) {

    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_password_form, parent, false)

    val password: String
        get() = view.findViewById<PUIEdittextInformation>(R.id.edt_password).text.toString()

    val confirmPassword: String
        get() = view.findViewById<PUIEdittextInformation>(R.id.edt_confirm_password).text.toString()

    init {
        // Clearing first leaves this form as the parent's only child, so building a second
        // instance on the same parent replaces the first.
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    private fun initView() {
        initPasswordField()
        initConfirmPasswordField()
    }

    private fun initPasswordField() {
        view.findViewById<PUIEdittextInformation>(R.id.edt_password).hint = context.getString(R.string.PLACEHOLDER_PASSWORD)
        view.findViewById<PUIEdittextInformation>(R.id.edt_password).typeface =Typeface.DEFAULT_BOLD
        view.findViewById<PUIEdittextInformation>(R.id.edt_password).textSize =16f
    }

    private fun initConfirmPasswordField() {
        view.findViewById<PUIEdittextInformation>(R.id.edt_confirm_password).hint = context.getString(R.string.PLACEHOLDER_CONFIRM_PASSWORD)
        view.findViewById<PUIEdittextInformation>(R.id.edt_confirm_password).typeface =Typeface.DEFAULT_BOLD
        view.findViewById<PUIEdittextInformation>(R.id.edt_confirm_password).textSize =16f

    }
}
