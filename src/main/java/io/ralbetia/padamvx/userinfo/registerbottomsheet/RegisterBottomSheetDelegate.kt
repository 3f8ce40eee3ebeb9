/*
 * Sign-in, sign-up and forgotten-password callbacks, each a no-op unless overridden.
 */
package io.ralbetia.padamvx.userinfo.registerbottomsheet

interface RegisterBottomSheetDelegate {
    fun onClickForgetPassword(fieldTag: String) {}

    fun onSignIn() {}

    fun onSignUp() {}
}
