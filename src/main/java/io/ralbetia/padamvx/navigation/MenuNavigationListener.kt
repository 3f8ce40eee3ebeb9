/*
 * Receives callbacks from the navigation menu, each tagged with a string for the clicked field.
 * Sign-up and sign-in do nothing unless they are overridden.
 */
package io.ralbetia.padamvx.navigation

import io.ralbetia.padamvx.navigation.nodes.MenuNavigationNode

interface MenuNavigationListener {
    fun onSelectedItem(node: MenuNavigationNode, selectedItemPosition: Int, fieldTag: String)

    fun onClickHeader(fieldTag: String)

    fun onClickForgetPassword(fieldTag: String)

    fun onClickTerritoryItem(fieldTag: String)
    fun onClickSignUp() {}
    fun onClickSignIn(){}
}
