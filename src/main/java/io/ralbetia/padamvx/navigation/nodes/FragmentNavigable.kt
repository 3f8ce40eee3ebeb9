package io.ralbetia.padamvx.navigation.nodes

/**
 * Interface to init a component which can receive multiple [Fragment]
 */
interface FragmentNavigable {

    /**
     * Identifier of the [Fragment] container view
     */
    val fragmentFrameIdRes : Int
}
