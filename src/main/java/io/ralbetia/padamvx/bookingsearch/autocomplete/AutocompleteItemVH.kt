/*
 * Binds one LocationPosition to a suggestion row. It sets the row's label, picks and tints an icon
 * by position type, and forwards taps to the AutocompleteDelegate. bindView runs all three steps
 * on every bind, so a recycled row takes on the new item's icon and tap target.
 */
package io.ralbetia.padamvx.bookingsearch.autocomplete

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PositionType
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class AutocompleteItemVH(private val container: View, private val listener: AutocompleteDelegate) : RecyclerView.ViewHolder(container) {

    fun bindView(position: LocationPosition) {
        initText(position)
        initIcon(position.type)
        manageOnClickItem(position)
    }

    private fun initText(location: LocationPosition) {
        // NODE, GEOLOCATION and HISTORY show the name, while GOOGLE, MAP and FAVORITE show
        // position.address. The when covers every PositionType.
        val text: CharSequence? = when (location.type) {
            PositionType.NODE, PositionType.GEOLOCATION, PositionType.HISTORY -> location.name
            PositionType.GOOGLE, PositionType.MAP, PositionType.FAVORITE -> location.position.address
        }
        container.findViewById<TextView>(R.id.tv_autocomplete_suggestion).text = text
    }
    private fun initIcon(type: PositionType) {
        val imageView = container.findViewById<ImageView>(R.id.imageView_autocomplete_suggestion)
        // The icon view is removed first, so GOOGLE and MAP rows, which get no drawable, do not
        // keep a recycled icon. setIcon shows it again only when a drawable exists.
        imageView.remove()
        var icon : Drawable? = null
        when (type) {
            PositionType.GOOGLE -> { }
            PositionType.MAP -> { }
            PositionType.NODE -> icon = setNodeIcon()
            PositionType.GEOLOCATION -> icon = setGeolocalisationIcon()
            PositionType.HISTORY -> icon = setHistoryIcon()
            PositionType.FAVORITE -> icon = setFavoriteIcon()
        }
        setIcon(icon)
    }

    private fun setFavoriteIcon() : Drawable? {
        return Toolbox.tint(container.context, R.drawable.ic_favorite,  R.color.ralbetiaColor2Black)
    }

    private fun setHistoryIcon() : Drawable? {
        return Toolbox.tint(container.context, R.drawable.ic_history,  R.color.ralbetiaColor2Black)
    }

    private fun setNodeIcon(): Drawable? {
        return Toolbox.tint(container.context, R.drawable.ic_suggestion_node,  R.color.ralbetiaColor2Black)
    }

    private fun setGeolocalisationIcon(): Drawable? {
        // The geolocation icon uses colorPosition, while the other icons use ralbetiaColor2Black.
        return Toolbox.tint(container.context, R.drawable.ic_geolocalisation, R.color.colorPosition)
    }

    /**
     * A null icon leaves the view in the state initIcon put it in.
     */
    private fun setIcon(icon: Drawable?) {
        if (icon != null) {
            container.findViewById<ImageView>(R.id.imageView_autocomplete_suggestion).show()
            container.findViewById<ImageView>(R.id.imageView_autocomplete_suggestion).setImageDrawable(icon)
        }
    }

    private fun manageOnClickItem(position: LocationPosition) {
        // This replaces the listener from any earlier bind, so a tap reports the item bound most
        // recently.
        container.setOnClickListener {
            listener.itemSelected(position)
        }
    }
}
