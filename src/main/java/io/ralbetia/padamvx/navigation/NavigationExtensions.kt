package io.ralbetia.padamvx.navigation

import android.app.Activity

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import io.ralbetia.padamvx.navigation.bricks.interfaces.NavigationBrick
import io.ralbetia.padamvx.navigation.nodes.ActivityNavigationNode
import io.ralbetia.padamvx.navigation.nodes.DeepNode
import io.ralbetia.padamvx.navigation.nodes.FragmentNavigationNode
import io.ralbetia.padamvx.navigation.nodes.NavigationNode
import io.ralbetia.padamvx.navigation.nodes.Nodes

//------------------------------*
///           Activity          *
//------------------------------*
/**
 * Use this when you navigate to a new page and you want to have a back action to the same page
 * We can use this also if we need to add the same activity to the workflow (example clicking on plus icon to add more than one location)
 * We can you this method from simple activity
 *
 * @param node the node that we want to navigate to
 * @param data the value that passed to the next activity, cn be null.
 */
fun Activity.navigateTo(node: NavigationNode, data: HashMap<String, Any>? = null) {
    Router.navigateTo(node, this, data)
}

/**
 * This method is the same that [navigateTo] but this method add a page to workflow stack.
 * Use this when you need to add a page to the workflow stack.
 * You can use this only with ActivityNavigationNode
 * If you use another kind of node you will get a [ClassCastException]
 * @param node the node that we want to navigate to
 * @param data the value that passed to the next activity, cn be null.
 */
fun Activity.navigateWorkflowTo(node: NavigationNode, data: HashMap<String, Any>? = null) {
    // The cast throws ClassCastException for any node that is not an ActivityNavigationNode.
    Router.navigateWorkflowTo(node as ActivityNavigationNode, this, data)
}


fun Activity.deepFinish() {
    // Sets an OK result with no data before finishing, so a caller waiting for a result receives
    // RESULT_OK.
    setResult(Activity.RESULT_OK, null)
    finish()
}

/**
 * This method is to navigate to a page that is not on the workflow stack,
 * This method will clear the workflow stack and add this new page.
 * use this when we need it to jump to a page (example the case of book a ride).
 * This method get the start node from the [deeplink] node and fill the activity container, and the navigate to the target node
 * @see [Router.jumpTo]
 *
 * @param deepNode the page to open when we navigate to the target
 * @param data the data to pass to our nav graph
 * @param finishCurrentPage used for specify if we need to finish the current page or not
 *
 */
fun Activity.jumpTo(deepNode: DeepNode, data: HashMap<String, Any>? = null, finishCurrentPage: Boolean = true) {
    // The jump is started before the current page finishes, so finishing never prevents it.
    Router.jumpTo(deepNode, data)
    if (finishCurrentPage) {
        finish()
    }
}

fun Activity.startOver() {
    Router.startOver(this)
}

fun Activity.reloadAppWithNewServer() {
    Router.reloadAppWithNewServer(this)
}

//------------------------------*
///     AppCompactActivity      *
//------------------------------*
fun AppCompatActivity.setFragmentTo(
        viewId: Int,
        fragmentToAdd: Fragment,
        data: HashMap<String, Any>? = null
) {
    Router.setFragmentTo(viewId, fragmentToAdd, this, data)
}

fun AppCompatActivity.setFragmentTo(
        viewId: Int,
        fragmentClassToAdd: Class<out Fragment>,
        data: HashMap<String, Any>? = null
) {
    Router.setFragmentTo(viewId, fragmentClassToAdd, this, data)
}

//------------------------------*
///            Fragment         *
//------------------------------*
fun Fragment.startOver() {
    Router.startOver(this)
}

fun Fragment.navigateTo(node: NavigationNode, data: HashMap<String, Any>? = null) {
    Router.navigateTo(node, this, data)
}

fun Fragment.navigateTo(navigationBrick: NavigationBrick, data: HashMap<String, Any>? = null) {
    Router.navigateTo(navigationBrick, this, data)
}

/**
 * Opens the named fragment inside the activity container page, passing its title, its class and
 * the caller's data under fixed extra keys.
 */
fun Fragment.navigateTo(fragmentNodeName: String, data: HashMap<String, Any>? = null) {
    val extras = HashMap<String, Any>()

    // Throws if the name has no page name.
    extras["extra-title"] = Nodes.getPageName(fragmentNodeName, requireContext())!!
    // Throws if the name has no node, and the cast throws if that node is not a
    // FragmentNavigationNode.
    extras["extra-fragment-class"] = (Nodes.getNodeFor(fragmentNodeName)!! as FragmentNavigationNode).getFragment().javaClass
    if (data != null)
        // The data key is added only when data is given, so the receiver sees no key rather than a
        // null value.
        extras["extra-data"] = data

    navigateTo(Nodes.activityContainer as NavigationNode, extras)
}
