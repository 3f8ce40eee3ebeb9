/*
 * Callback through which the code validation screen hands over the entered code.
 */
package io.ralbetia.padamvx.phoneverification

interface CodeValidationDelegate {

    fun onClickValidateCode(code: String)

}
