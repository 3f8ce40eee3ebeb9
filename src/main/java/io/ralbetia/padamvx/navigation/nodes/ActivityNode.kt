/*
 * Base activity that sets up the action bar from constructor flags: shown with a title color
 * contrasted against colorPrimary, or hidden with an empty title. It also controls up and back
 * behaviour and reads a HashMap passed as an intent extra, including a nested deep-link map.
 * onCreate reads EXTRA_IS_WORKFLOW into isDeepFinish. When a child started with REQUEST_CODE_EXIT
 * returns RESULT_OK, that flag chooses between deepFinish and finish.
 */
package io.ralbetia.padamvx.navigation.nodes

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.log.Logger
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.deepFinish
import io.ralbetia.padamvx.navigation.navigateTo

/**
 * Simple [AppCompatActivity] implementation to facilitate the navigation
 *
 * @property hideActionBar True to hide the action bar
 * @param backToPrevious Boolean which define if the page can go back or not.
 */
abstract class ActivityNode(private val hideActionBar: Boolean = false, private val backToPrevious: Boolean = true)
    : AppCompatActivity(), NavigationNode {

    val TAG: String = javaClass.simpleName
    /**
     * Defaults to false and is set only in onCreate; when true, an OK exit result calls deepFinish
     * instead of finish.
     */
    var isDeepFinish = false

    companion object {

        const val EXTRA_HASHMAP: String = "extra-hashmap"
        const val EXTRA_POPUP: String = "extra-popup"
        const val EXTRA_IS_WORKFLOW: String = "extra-is-workflow"
        const val EXTRA_IS_RELOADING_WITH_NEW_SERVER: String = "extra-is-reloading-with-new-server"
        /**
         * Request code for children whose OK result must close this activity too.
         */
        const val REQUEST_CODE_EXIT = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.v(TAG, "Current page : $TAG")
        if (hideActionBar) {
            hideAppBar()
        } else {
            displayAppBar()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(backToPrevious)

        (intent.getSerializableExtra(EXTRA_IS_WORKFLOW) as? Boolean)?.let {
            isDeepFinish = it
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (backToPrevious) {
            // The !! throws if the back-arrow drawable resolves to null.
            var upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_arrow)!!
            // Tints the arrow with the same contrasted color that setPageTitle applies to the
            // title, so both match on the primary-colored bar.
            upArrow = PUIKitToolbox.tintWithColor(this,
                    upArrow, PUIKitToolbox.determineContrastedColor(ContextCompat.getColor(this, R.color.colorPrimary)))
            supportActionBar?.setHomeAsUpIndicator(upArrow)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only REQUEST_CODE_EXIT is handled; other codes, and results other than RESULT_OK, do
        // nothing beyond super.
        when (requestCode) {
            REQUEST_CODE_EXIT -> {
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    if (isDeepFinish) {
                        deepFinish()
                    } else {
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Manage app bar item click
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up button finishes only this activity, without checking backToPrevious or
            // isDeepFinish.
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onBackPressed() {
        if (backToPrevious) {
            super.onBackPressed()
        } else {
            // With back disabled, back closes this activity together with the activities below it
            // in the task that share its affinity.
            finishAffinity()
        }
    }

    private fun changeActionBarTitleColor(color: Int) {
        supportActionBar?.let {
            val title = SpannableString(it.title)
            // The span covers the whole title, from 0 to its length, and the inclusive flags keep
            // text added at either end in the same color.
            title.setSpan(ForegroundColorSpan(color), 0, title.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            it.title = title
        }
    }

    private fun displayAppBar() {
        // The title is looked up from this node's name.
        setPageTitle(Nodes.getPageName(name, this))
        supportActionBar?.show()
    }

    private fun hideAppBar() {
        supportActionBar?.hide()
        title = ""
    }

    private fun tintMenuIcons(menu: Menu) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // set menu icons color
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            val drawableWithTextAndDescription = ContextCompat.getColor(this, R.color.colorText)

            DrawableCompat.setTint(menuItem.icon, drawableWithTextAndDescription)
        }
    }

    fun getData(): HashMap<String, Any>? {
        return when {
            // The cast is unchecked: keys and values are not checked to be String and Any, so a
            // wrong entry fails only when it is used.
            intent.getSerializableExtra(EXTRA_HASHMAP) is HashMap<*, *> -> intent.getSerializableExtra(EXTRA_HASHMAP) as HashMap<String, Any>
            else -> null
        }
    }

    fun getDeeplinkData(): HashMap<String, Any>? {
        // Returns null when the outer map is missing or the deep-link value is not a HashMap.
        val data = getData() ?: return null
        return when {
            data["extra-deeplink-data"] is HashMap<*, *>  -> data["extra-deeplink-data"] as HashMap<String, Any>
            else -> null
        }
    }

    fun hasDeeplinkPath(): Boolean {
        val data = getData() ?: return false
        // True only when the path entry is a non-empty String.
        val path = data["extra-deeplink-path"] as? String
        return !path.isNullOrEmpty()
    }

    /**
     * Copies every deep-link entry into the outer map, with deep-link values replacing equal keys,
     * and returns that outer map, or null when there is no deep-link map. For example, {a=1,
     * extra-deeplink-data={a=2, b=3}} becomes {a=2, b=3, extra-deeplink-data={…}}.
     */
    fun unWrapDeeplinkData(): HashMap<String, Any>? {
        return getDeeplinkData()?.let { deepLinkData ->
            getData()?. let { data ->
                deepLinkData.forEach {
                    data[it.key] = it.value
                }
                return data
            }
            deepLinkData.remove("extra-deeplink-data")
            null
        }
    }

    fun validateCustomerPhoneNumberIfNeeded() {
        // Does nothing unless the login service reports that phone validation is needed.
        if (Ralbetia.loginService.needToValidatePhoneNumber()) {
            navigateTo(Nodes.validatePhonePage)
        }
    }

    fun setPageTitle(pageTitle: String?) {
        // The title must be set first, because changeActionBarTitleColor builds its span from the
        // current title.
        supportActionBar?.title = pageTitle
        changeActionBarTitleColor(PUIKitToolbox.determineContrastedColor(
                ContextCompat.getColor(this, R.color.colorPrimary)))
    }
}
