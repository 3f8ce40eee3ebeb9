/*
 * Base class for the menu activity. On creation it stores itself in Router.menu through a
 * WeakReference, so the router can reach the live menu without keeping a destroyed activity in
 * memory. Subclasses supply forceSelectedItem.
 */
package io.ralbetia.padamvx.navigation.nodes

import android.os.Bundle
import io.ralbetia.padamvx.navigation.Router
import java.lang.ref.WeakReference

/**
 * The activity that hosts the menu pages: it shows their fragments in [fragmentFrameIdRes] and
 * registers itself as the [Router]'s menu, so deeplinks and jumps land in it.
 */
abstract class ActivityMenuNode : FragmentNavigableActivity(), NavigationNode {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Router.menu = WeakReference(this)
    }

    /**
     * Marks the menu entry of the given node as the selected one
     */
    abstract fun forceSelectedItem(node: MenuNavigationNode)
}
