/*
 * Callback contract for a click on the account header.
 */
package io.ralbetia.padamvx.userinfo.account.header

interface HeaderAccountDelegate {
    fun onClickHeaderAccount()
}
