/*
 * Central navigation helper that turns navigation nodes into fragment transactions or activity
 * launches, starting from an activity, a fragment or the shared menu activity. The general
 * navigateTo overloads check the node and caller types and hand off to the typed overloads.
 * Optional data always travels the same way: the map is wrapped into a Bundle and attached as
 * fragment arguments or intent extras. jumpTo reads the menu reference, so that reference must be
 * set before jumpTo is called.
 */
package io.ralbetia.padamvx.navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import io.ralbetia.padamvx.navigation.bricks.interfaces.NavigationBrick
import io.ralbetia.padamvx.navigation.nodes.ActivityMenuNode
import io.ralbetia.padamvx.navigation.nodes.ActivityNavigationNode
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.DeepNode
import io.ralbetia.padamvx.navigation.nodes.FragmentNavigableActivity
import io.ralbetia.padamvx.navigation.nodes.FragmentNavigationNode
import io.ralbetia.padamvx.navigation.nodes.NavigationNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import java.lang.ref.WeakReference

object Router {

    /**
     * Weak so the router does not keep the menu activity alive. Being lateinit, reading it before
     * assignment throws UninitializedPropertyAccessException, and after the activity is collected
     * get() returns null, which makes jumpTo do nothing.
     */
    lateinit var menu: WeakReference<ActivityMenuNode>

    private const val EXTRA_IS_RELOADING_WITH_NEW_SERVER: String = "extra-is-reloading-with-new-server"
    private const val EXTRA_HASHMAP: String = "extra-hashmap"
    private const val EXTRA_IS_WORKFLOW: String = "extra-is-workflow"

    /**
     * A fragment node is shown only when the calling activity can host fragments. A fragment node
     * from any other activity, or a node of neither kind, is silently ignored.
     */
    fun navigateTo(node: NavigationNode, from: Activity, data: HashMap<String, Any>? = null) {
        if (node is FragmentNavigationNode && from is FragmentNavigableActivity) {
            navigateTo(node, from, data)
        } else if (node is ActivityNavigationNode) {
            navigateTo(node, from, data)
        }
    }

    fun navigateTo(node: NavigationNode, from: Fragment, data: HashMap<String, Any>? = null) {
        if (node is FragmentNavigationNode) {
            navigateTo(node, from, data)
        } else if (node is ActivityNavigationNode) {
            navigateTo(node, from, data)
        }
    }

    /**
     * No back stack entry is added, so Back will not return to the replaced fragment.
     * commitAllowingStateLoss lets this run after the state is saved, at the risk of the change
     * being lost on restore.
     */
    fun navigateTo(node: FragmentNavigationNode, from: FragmentNavigableActivity, data: HashMap<String, Any>? = null) {
        val fragmentToShow = node.getFragment()
        pass(data, fragmentToShow)
        from.supportFragmentManager.beginTransaction()
                .replace(from.fragmentFrameIdRes, fragmentToShow).commitAllowingStateLoss()
    }

    /**
     * Unlike the activity overload, this adds the transaction to the back stack. If the fragment
     * is detached or its host is not a FragmentNavigableActivity, nothing is shown.
     */
    fun navigateTo(node: FragmentNavigationNode, from: Fragment, data: HashMap<String, Any>? = null) {
        val fragmentToShow = node.getFragment()
        pass(data, fragmentToShow)

        val activity = from.activity
        if (activity is FragmentNavigableActivity) {
            activity.supportFragmentManager.beginTransaction()
                    .replace(activity.fragmentFrameIdRes, fragmentToShow).addToBackStack("").commitAllowingStateLoss()
        }
    }

    fun navigateTo(node: ActivityNavigationNode, from: Activity, data: HashMap<String, Any>? = null) {
        val intent = node.getIntent(from)
        pass(data, intent)
        from.startActivity(intent)
    }

    /**
     * A detached fragment has no activity, so the call is a no-op then.
     */
    fun navigateTo(node: ActivityNavigationNode, from: Fragment, data: HashMap<String, Any>? = null) {
        val activity = from.activity
        if (activity != null) {
            val intent = node.getIntent(activity)
            pass(data, intent)
            activity.startActivity(intent)
        }
    }

    /**
     * The brick decides which node to open; the fragment only supplies its current activity.
     */
    fun navigateTo(navigationBrick: NavigationBrick, from: Fragment, data: HashMap<String, Any>? = null) {
        val activity = from.activity
        if (activity != null) {
            navigationBrick.selectNode(activity, data)
        }
    }

    fun navigateWorkflowTo(node: ActivityNavigationNode, from: Activity, data: HashMap<String, Any>? = null) {
        val intent = node.getIntent(from)
        // The workflow flag uses its own key, so putExtras in pass does not overwrite it.
        intent.putExtra(EXTRA_IS_WORKFLOW, true)
        pass(data, intent)
        // The result comes back to the caller's onActivityResult with REQUEST_CODE_EXIT.
        from.startActivityForResult(intent, ActivityNode.REQUEST_CODE_EXIT)
    }

    /**
     * add rather than replace, so the fragment is stacked on top of anything already in viewId.
     */
    fun setFragmentTo(viewId: Int, fragmentToAdd: Fragment, into: AppCompatActivity, data: HashMap<String, Any>? = null) {
        into.supportFragmentManager.beginTransaction().add(viewId, fragmentToAdd).commitAllowingStateLoss()
        pass(data, fragmentToAdd)
    }

    /**
     * The fragment manager builds the fragment from the class with the bundle as arguments. The
     * class name serves as the tag, so it can be looked up later by that name.
     */
    fun setFragmentTo(viewId: Int, fragmentClassToSet: Class<out Fragment>, into: AppCompatActivity, data: HashMap<String, Any>? = null) {
        into.supportFragmentManager.beginTransaction()
                .replace(viewId, fragmentClassToSet, makeBundleWith(data), fragmentClassToSet.name)
                .commitAllowingStateLoss()
    }


    private fun pass(data: HashMap<String, Any>?, intent: Intent) {
        makeBundleWith(data)?.let { bundle ->
            intent.putExtras(bundle)
        }
    }

    private fun pass(data: HashMap<String, Any>?, fragment: Fragment) {
        makeBundleWith(data)?.let { bundle ->
            fragment.arguments = bundle
        }
    }

    /**
     * The whole map is stored under the single EXTRA_HASHMAP key, so receivers must read that key
     * back as a HashMap. Its values may be Parcelable models as well as Serializable ones (see
     * [DataMap]). Null data gives a null bundle, so no arguments or extras are written.
     */
    private fun makeBundleWith(data: HashMap<String, Any>?): Bundle? {
        return if (data == null) {
            null
        } else {
            val bundle = Bundle()
            bundle.putSerializable(EXTRA_HASHMAP, DataMap(data))
            bundle
        }
    }

    /** The data map, serialized as a parcelled map so that its Parcelable values (models) travel too. */
    private class DataMap(data: HashMap<String, Any>) : HashMap<String, Any>(data) {
        /**
         * Java serialization calls writeReplace and stores the returned Marshalled object instead
         * of this map. The map is written into a Parcel, its bytes are copied out, and then the
         * Parcel is recycled.
         */
        private fun writeReplace(): Any = Parcel.obtain().run { writeMap(this@DataMap); Marshalled(marshall()).also { recycle() } }
    }

    private class Marshalled(val bytes: ByteArray) : java.io.Serializable {
        /**
         * readResolve returns a plain HashMap, so receivers get a HashMap rather than a DataMap.
         * setDataPosition(0) is needed because unmarshall leaves the read position at the end.
         * Router's class loader is used to resolve the Parcelable classes inside the map.
         */
        private fun readResolve(): Any = Parcel.obtain().run {
            unmarshall(bytes, 0, bytes.size)
            setDataPosition(0)
            HashMap<String, Any>().also { readMap(it, Router::class.java.classLoader); recycle() }
        }
    }


    /**
     * Selects the holder's menu item and shows its fragment on the back stack. When the deep node
     * has a target, that activity is then launched with the same data. NEW_TASK plus CLEAR_TOP
     * reuse an existing instance of the target and drop the activities above it.
     */
    fun jumpTo(deepNode: DeepNode, data: HashMap<String, Any>? = null) {
        menu.get()?.let { menu ->
            menu.forceSelectedItem(deepNode.holder)
            val fragmentToShow = deepNode.holder.getFragment()
            pass(data, fragmentToShow)
            menu.supportFragmentManager.beginTransaction()
                    .replace(menu.fragmentFrameIdRes, fragmentToShow)
                    .addToBackStack("").commitAllowingStateLoss()

            deepNode.target?.let { tNode ->
                val intent = tNode.getIntent(menu)
                pass(data, intent)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                menu.startActivity(intent)
            }
        }
    }

    fun startOver(activity: Activity) {
        val target = Nodes.splashPage.getIntent(activity)
        // Assigning flags replaces any flags getIntent may have set, leaving only CLEAR_TOP.
        target.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity.startActivity(target)
    }

    /**
     * The difference with previous startOver(...) is that the new one can be called from a Fragment
     */
    fun startOver(fragment: Fragment) {
        fragment.activity?.let { activity ->
            val target = Nodes.splashPage.getIntent(activity)
            target.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            activity.startActivity(target)
        }
    }

    fun reloadAppWithNewServer(activity: Activity) {
        val target = Nodes.splashPage.getIntent(activity)
        // The splash page can read this extra to tell a server reload from a normal restart.
        target.putExtra(EXTRA_IS_RELOADING_WITH_NEW_SERVER, true)
        target.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity.startActivity(target)
    }
}
