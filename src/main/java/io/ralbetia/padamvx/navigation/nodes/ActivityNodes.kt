/*
 * Navigation node built from an Activity class and a name. Each getIntent call returns a new
 * explicit Intent for that class from the given context.
 */
package io.ralbetia.padamvx.navigation.nodes

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Simple implementation of [ActivityNavigationNode]
 *
 * @param type of the [Activity] referenced
 * @property name of the node
 */
class ActivityNodes<T : Activity>(private val type: Class<T>, override val name: String) : ActivityNavigationNode {

    override fun getIntent(context: Context): Intent = Intent(context, type)
}
