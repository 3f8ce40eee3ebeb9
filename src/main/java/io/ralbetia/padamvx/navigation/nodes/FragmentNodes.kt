package io.ralbetia.padamvx.navigation.nodes

import androidx.fragment.app.Fragment

/**
 * Simple implementation of [FragmentNavigationNode] which can put in/out a non menu [Fragment]
 *
 * @param type of the [Fragment] referenced
 * @property name of the node
 */
class FragmentNodes<out T : NewInstanceFragment>(private val type: Class<T>, override val name: String) : FragmentNavigationNode {
    /**
     * An instance of the [Fragment]
     */
    override fun getFragment(): Fragment {
        // Reflection needs a public no-argument constructor on T; a fresh fragment is built on
        // every call.
        return type.newInstance()
    }
}
