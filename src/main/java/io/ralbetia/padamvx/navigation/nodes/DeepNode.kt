package io.ralbetia.padamvx.navigation.nodes

/**
 * Reference to Activities or Menu which is used for deep linking, contains both the initialization
 * and the showed Node
 */
class DeepNode(val holder: MenuNavigationNode, val target: ActivityNavigationNode? = null)
