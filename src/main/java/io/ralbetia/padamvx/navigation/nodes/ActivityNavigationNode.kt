package io.ralbetia.padamvx.navigation.nodes

import android.content.Context
import android.content.Intent

/**
 * Wrapper of [Activity] to facilitate the navigation in the app
 */
interface ActivityNavigationNode : NavigationNode {

    /**
     * Get the intent to start the activity
     *
     * @param context which will start the activity
     * @return intent which contains all information to start the activity
     */
    fun getIntent(context: Context): Intent
}
