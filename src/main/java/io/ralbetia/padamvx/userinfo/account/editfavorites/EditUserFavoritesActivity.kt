/*
 * Shows a screen for editing the user's two favorite addresses, home and office. On create and on
 * every resume it reads favorites from Ralbetia.getUserFavorites, shows or removes the information
 * text, and binds a fresh two-row adapter. The activity is that adapter's FavoriteDelegate, so a
 * row tap navigates to the autocomplete node with the row index and any current address. Confirm
 * sends the two positions held by the current adapter to the API and closes the screen on success.
 */
package io.ralbetia.padamvx.userinfo.account.editfavorites

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PFavorites
import io.ralbetia.models.backend.PPosition
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewDescription
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class EditUserFavoritesActivity : ActivityNode(), FavoriteDelegate {

    companion object {
        /**
         * Navigation map keys: EXTRA_INPUT carries the current address, and
         * EXTRA_FAVORITE_POSITION carries the row index, 0 for home and 1 for office.
         */
        private const val EXTRA_INPUT = "extra-input"
        private const val EXTRA_FAVORITE_POSITION = "extra-favorite-position"
    }

    override val name: String = "Activity_EDIT_FAVORITE"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_favorites)
        initView()
    }

    override fun onResume() {
        // Reloads favorites on each resume so that changes made on the autocomplete page are
        // shown; on first launch this repeats the load already done by initView in onCreate.
        initFavorites(retrieveUserFavorites())
        super.onResume()
    }

    /**
     * fieldTag is not used here; only the row position and, when present, the address go into the
     * map.
     */
    override fun onClickFavorite(favorite: PPosition?, position: Int, fieldTag: String) {
        val map = HashMap<String, Any>()
        // A null favorite, which the row sends for a missing or blank address, leaves EXTRA_INPUT
        // out, so the map holds only the position.
        if (favorite != null) {
            map[EXTRA_INPUT] = favorite.address
        }
        map[EXTRA_FAVORITE_POSITION] = position
        navigateTo(Nodes.autoCompletePage, map)
    }

    override fun onClickSettingsFavorite(fieldTag: String) {
        // Defers to the interface default, which does nothing.
        super.onClickSettingsFavorite(fieldTag)
    }

    private fun initView() {
        initFavoritesPageTitle()
        initInformationText()
        initFavorites(retrieveUserFavorites())
        initConfirmButton()
    }

    private fun initFavoritesPageTitle() {
        findViewById<PUITextviewTitlePage>(R.id.tv_favorites_title).text = getString(R.string.PAGE_TITLE_FAVORITES)
    }

    /**
     * Each call builds a new adapter over a snapshot of the favorites passed in, so the list shows
     * whatever retrieveUserFavorites returned last.
     */
    private fun initFavorites(favorites: PFavorites) {
        findViewById<RecyclerView>(R.id.recycler_favorites).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_favorites).adapter = EditUserFavoritesAdapter(this, favorites, this)
    }

    private fun initInformationText() {
        findViewById<PUITextviewDescription>(R.id.tv_favorites_info).text = getString(R.string.TEXT_REQUIRE_ADDRESS)
    }

    private fun initConfirmButton() {
        findViewById<PUIButtonPrimary>(R.id.btn_user_info_validate).text = getString(R.string.ACTION_CONFIRM)
        manageConfirmButton()
    }

    private fun manageConfirmButton() {
        findViewById<PUIButtonPrimary>(R.id.btn_user_info_validate).setOnClickListener {
            // Reads rows 0 and 1 from the adapter set by the latest initFavorites; initView always
            // sets one before this listener exists, and either item may be null.
            val home = (findViewById<RecyclerView>(R.id.recycler_favorites).adapter!! as EditUserFavoritesAdapter).getItem(0)
            val office = (findViewById<RecyclerView>(R.id.recycler_favorites).adapter!! as EditUserFavoritesAdapter).getItem(1)
            // The loading dialog is dismissed in both the success and the error callback.
            val dialog = Toolbox.showLoadingDialog(this)
            Ralbetia.api.setFavorite(home, office, { _, _ ->
                dialog.dismiss()
                finish()
            }, { error, _ ->
                dialog.dismiss()
                // On failure the screen stays open with an error dialog, so the user can retry.
                Toolbox.showErrorDialog(this, error, negativeButtonText = getString(R.string.ACTION_OK))
            })
        }
    }

    private fun showInformation() = findViewById<PUITextviewDescription>(R.id.tv_favorites_info).show()

    private fun hideInformation() = findViewById<PUITextviewDescription>(R.id.tv_favorites_info).remove()

    private fun retrieveUserFavorites(): PFavorites {
        val favorites = Ralbetia.getUserFavorites()
        // Updating the information text here means every reload also refreshes its visibility.
        manageFavoritesInformationDisplay(favorites)
        return favorites
    }

    private fun manageFavoritesInformationDisplay(favorites: PFavorites) {
        // The text is hidden only when both favorites are set; for example, home set and office
        // null shows it.
        if (favorites.home != null && favorites.office != null) {
            hideInformation()
        } else {
            showInformation()
        }

    }
}
