package io.ralbetia.padamvx.navigation.nodes

/**
 * Object which group all destination for deeplinks access
 */
class DeepNodes {
    companion object {
        /**
         * Opens the rides menu and then shows the current ride on top of it; myRides opens the
         * menu alone.
         */
        val myRide = DeepNode(Nodes.menuRides, Nodes.currentrideFunnel)
        val myRides = DeepNode(Nodes.menuRides)
    }
}
