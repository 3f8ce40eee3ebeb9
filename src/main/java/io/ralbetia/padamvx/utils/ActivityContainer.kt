/*
 * Opens one fragment inside a generic container screen. The fragment class, the page title and any
 * data all arrive in a single serialized map extra, and the fragment is mounted into the
 * fragment_content view.
 */
package io.ralbetia.padamvx.utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.setFragmentTo

class ActivityContainer: ActivityNode() {
    override val name: String = "Activity_CONTAINER"

    companion object {
        private const val EXTRA_TITLE = "extra-title"
        private const val EXTRA_FRAGMENT_CLASS = "extra-fragment-class"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        // The cast is unchecked, so onCreate throws if the extra is missing or is not a map.
        val extraMap = intent.getSerializableExtra("extra-hashmap") as HashMap<String, Any>

        val title = extraMap[EXTRA_TITLE] as String
        setPageTitle(pageTitle = title)

        val fragmentClass = extraMap[EXTRA_FRAGMENT_CLASS] as Class<out Fragment>
        // This cast is nullable, so a map without extra-data still mounts the fragment, just
        // without data.
        val fragmentData = extraMap["extra-data"] as HashMap<String, Any>?
        setFragmentTo(
            viewId = R.id.fragment_content,
            fragmentClassToAdd = fragmentClass,
            data = fragmentData
        )
    }
}
