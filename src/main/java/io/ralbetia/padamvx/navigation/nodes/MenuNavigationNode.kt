package io.ralbetia.padamvx.navigation.nodes

import androidx.annotation.DrawableRes

/**
 * Wrapper of a [Fragment] implementation to facilitate the navigation in the app
 * Override this node to allow to put a fragment in the menu
 */
interface MenuNavigationNode : FragmentNavigationNode {

    /**
     * Drawable resource to display the menu icon
     *
     * @return resource icon id as [Int]
     */
    @get:DrawableRes
    val iconId: Int
}
