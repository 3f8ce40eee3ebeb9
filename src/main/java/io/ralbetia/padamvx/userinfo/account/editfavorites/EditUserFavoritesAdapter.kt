/*
 * Adapts a fixed PFavorites object into exactly two rows: position 0 binds home and every other
 * position binds office. getItem uses the same mapping, so the activity reads back the values the
 * rows display.
 */
package io.ralbetia.padamvx.userinfo.account.editfavorites

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PFavorites
import io.ralbetia.models.backend.PPosition
import io.ralbetia.padamvx.R

class EditUserFavoritesAdapter(private val context: Context, private val favorites: PFavorites, private val listener: FavoriteDelegate) : RecyclerView.Adapter<EditUserFavoritesItemVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditUserFavoritesItemVH {
        val item = LayoutInflater.from(context).inflate(R.layout.item_edit_favorite, parent, false)
        return EditUserFavoritesItemVH(item, listener)
    }

    override fun onBindViewHolder(holder: EditUserFavoritesItemVH, position: Int) {
        if (position == 0) {
            holder.bindView(favorites.home, position)
        } else {
            holder.bindView(favorites.office, position)
        }
    }

    fun getItem(position: Int): PPosition? {
        return if (position == 0) favorites.home else favorites.office
    }

    /**
     * Always two rows, even when both favorites are null; a null row renders as an add-address
     * prompt.
     */
    override fun getItemCount(): Int = 2

}
