/*
 * Shows the "your territory" card: a title, the current territory name or a no-territory label,
 * and a check icon that starts hidden. initView sets the fallback label first and writes
 * territoryName only when the active territory has a key, so without a key the label stays.
 * Tapping the card passes its tag to the navigation listener, if one was given.
 */
package io.ralbetia.padamvx.userinfo.account.territory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.MenuNavigationListener
import io.ralbetia.utils.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag

class TerritoryThumbnailView(
    private val context: Context,
    parent: ViewGroup,
    private var territoryName: String,
    private val listener: MenuNavigationListener? = null
) {
    /**
     * With attachToRoot set to true, inflate returns parent itself, so every lookup below searches
     * the whole parent hierarchy.
     */
    private val view: View =
        LayoutInflater.from(context).inflate(R.layout.view_territory_thumbnail, parent, true)

    init {
        initView()
    }

    private fun initView() {
        initTitle()
        initCurrentTerritory()
        hideCurrentTerritoryIcon()
        manageOnClickThumbnail()
        // This check runs after initCurrentTerritory, so a real name overwrites any label set
        // there.
        if (!ParametersManager.currentTerritoryParams.isTerritoryKeyNull) {
            updateCurrentTerritory(territoryName)
        }
    }

    private fun initTitle() {
        view.findViewById<TextView>(R.id.textView_territory_title).text =
            context.getString(R.string.LABEL_YOUR_TERRITORY)
    }

    private fun initCurrentTerritory() {
        if (ParametersManager.currentTerritoryParams.isTerritoryKeyNull) {
            view.findViewById<TextView>(R.id.textView_current_territory).text =
                context.getString(R.string.LABEL_NO_TERRITORY)
        }
        view.findViewById<TextView>(R.id.textView_current_territory).setBoldText()
    }

    private fun initCurrentTerritoryIcon() {
        view.findViewById<ImageView>(R.id.imageview_current_territory).setImageDrawable(
            context.getDrawable(
                R.drawable.ic_check
            )
        )
    }

    private fun manageOnClickThumbnail(){
        // Without a listener, the card gets no click handler at all.
        listener?.let {
            view.findViewById<ConstraintLayout>(R.id.block_territory).setOnClickListener{
                listener.onClickTerritoryItem(it.stringTag())
            }
        }
    }

    fun updateCurrentTerritory(newTerritory: String){
        view.findViewById<TextView>(R.id.textView_current_territory).text = newTerritory
    }

    fun showCurrentTerritoryIcon(){
        view.findViewById<ImageView>(R.id.imageview_current_territory).show()
        // The check drawable is set each time the icon is shown, not during construction.
        initCurrentTerritoryIcon()
    }

    fun hideCurrentTerritoryIcon(){
        view.findViewById<ImageView>(R.id.imageview_current_territory).remove()
    }
}
