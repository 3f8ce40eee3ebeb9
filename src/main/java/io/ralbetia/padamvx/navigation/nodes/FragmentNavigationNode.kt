package io.ralbetia.padamvx.navigation.nodes

import androidx.fragment.app.Fragment

/**
 * Wrapper of a [Fragment] implementation to facilitate the navigation in the app
 */
interface FragmentNavigationNode : NavigationNode {

    /**
     * An instance of the [Fragment]
     */
    fun getFragment(): Fragment
}
