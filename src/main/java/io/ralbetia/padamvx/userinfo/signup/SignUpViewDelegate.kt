/*
 * Callbacks that a sign-up screen forwards to its host; two of them have empty defaults.
 */
package io.ralbetia.padamvx.userinfo.signup

interface SignUpViewDelegate
{
    fun onUserSignUp()
    fun onClickGoToSignIn(fieldTag: String)
    fun onClickSignUp(fieldTag: String){}
    fun onClickedFormularElement(fieldTag: String){}
}
