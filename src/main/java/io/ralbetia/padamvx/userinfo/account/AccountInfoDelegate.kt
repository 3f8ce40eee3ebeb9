/*
 * Callbacks for a phone-number tap and for data changed or unchanged.
 */
package io.ralbetia.padamvx.userinfo.account

interface AccountInfoDelegate {

    fun onClickPhoneNumber(number: String)

    fun dataChanged()

    fun noDataChanged()
}
