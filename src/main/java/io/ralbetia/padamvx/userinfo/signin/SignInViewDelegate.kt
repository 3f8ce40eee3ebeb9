/*
 * Callbacks the sign-in view uses to report success and navigation requests.
 */
package io.ralbetia.padamvx.userinfo.signin

interface SignInViewDelegate
{
    fun onUserSignIn()
    fun onClickGoToSignUp(fieldTag: String, email: String, password: String)
    fun onClickForgetPassword(fieldTag: String)
}
