/*
 * Callbacks for territory row taps and whether filtering found any matches.
 */
package io.ralbetia.padamvx.userinfo.account.territory

interface TerritorySelectionDelegate {
    fun itemSelected(name: String, key: String, position: Int)
    fun itemDeselected()
    fun noItemFound()
    fun itemFound()
}
