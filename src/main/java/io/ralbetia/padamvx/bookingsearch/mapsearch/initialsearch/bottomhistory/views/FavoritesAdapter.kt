/*
 * Supplies exactly two cells to the favorites list: position 0 binds favorites.home and every
 * other position binds favorites.office. The count stays 2 even when either address is null, and
 * FavoritesVH handles a null or blank address when the cell is clicked.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PFavorites
import io.ralbetia.models.backend.PPosition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.userinfo.account.editfavorites.FavoriteDelegate

class FavoritesAdapter(
    private val context: Context,
    private val favorites: PFavorites,
    private val listener: FavoriteDelegate
    ): RecyclerView.Adapter<FavoritesVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoritesVH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_favorite, parent, false)
        return FavoritesVH(view, listener)
    }

    override fun onBindViewHolder(holder: FavoritesVH, position: Int) {
        // Any position other than 0 maps to office; with a count of 2, that can only be position
        // 1.
        if (position == 0) {
            holder.bindView(favorites.home, position)
        } else {
            holder.bindView(favorites.office, position)
        }
    }

    /**
     * Uses the same position mapping as onBindViewHolder, so getItem(1) returns the address bound
     * to the second cell.
     */
    fun getItem(position: Int): PPosition? {
        return if (position == 0)
            favorites.home
        else
            favorites.office
    }

    override fun getItemCount(): Int {
        return 2
    }
}
