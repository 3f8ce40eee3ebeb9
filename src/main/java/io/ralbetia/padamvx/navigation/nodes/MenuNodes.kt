package io.ralbetia.padamvx.navigation.nodes

import androidx.fragment.app.Fragment

/**
 * Simple implementation of [MenuNavigationNode]
 *
 * @property type of the [Fragment] referenced
 * @property name of the node
 * @property iconId which will be displayed in the menu
 */
class MenuNodes<out T : NewInstanceFragment>(private val type: Class<T>, override val name: String, override val iconId: Int)
    : MenuNavigationNode {

    /**
     * A new instance of the referenced [Fragment]
     */
    override fun getFragment(): Fragment {
        // Builds a new fragment by reflection on each call, so T needs a public no-argument
        // constructor.
        return type.newInstance()
    }
}
