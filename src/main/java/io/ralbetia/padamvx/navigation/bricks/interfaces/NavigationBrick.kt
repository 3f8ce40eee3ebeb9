/*
 * Contract for starting navigation from an activity, with optional keyed data.
 */
package io.ralbetia.padamvx.navigation.bricks.interfaces

import android.app.Activity

interface NavigationBrick {

    fun selectNode(context: Activity, data: HashMap<String, Any>? = null)

}
