package io.ralbetia.padamvx.navigation.nodes

/**
 * Wrapper of an Android Component to facilitate the navigation in the app
 */
interface NavigationNode {

    /**
     * Current node name
     */
    val name: String
}
