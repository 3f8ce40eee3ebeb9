/*
 * Binds one favorite cell. The icon and label are picked from the position alone, with 0 giving
 * the first variant and any other position the second. The click handler reports either the stored
 * address or null for an empty slot. The address itself is never displayed; it is only captured
 * for the click callback.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PPosition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.userinfo.account.editfavorites.FavoriteDelegate
import io.ralbetia.utils.stringTag

class FavoritesVH(private val container: View, private val listener: FavoriteDelegate): RecyclerView.ViewHolder(container) {

    private val TAG: String = FavoritesVH::class.java.simpleName

    fun bindView(favoriteAddress: PPosition?, position: Int) {
        initFavoriteButton(position)
        initFavoriteTitle(position)
        // The click listener is reassigned on every bind, so a recycled holder reports the address
        // and position it currently shows rather than older ones.
        manageOnClickFavorite(favoriteAddress, position)

    }

    /**
     * InitFavoriteButton
     */
    private fun initFavoriteButton(position: Int) {
        if (position == 0) {
            container.findViewById<ImageButton>(R.id.btn_favorite)
                .setImageDrawable(container.context.getDrawable(R.drawable.ic_favorite_one))
        } else {
            container.findViewById<ImageButton>(R.id.btn_favorite)
                .setImageDrawable(container.context.getDrawable(R.drawable.ic_favorite_two))
        }
    }

    /**
     * Init Favorite Title
     */
    private fun initFavoriteTitle(position: Int) {
        if (position == 0) {
            container.findViewById<TextView>(R.id.tv_favorite_title)
                .text = container.context.getString(R.string.LABEL_FAVORITE_1)
        } else {
            container.findViewById<TextView>(R.id.tv_favorite_title)
                .text = container.context.getString(R.string.LABEL_FAVORITE_2)
        }
        // TextView.setTextSize(float) interprets 14 in scaled pixels, so the label follows the
        // user's font-size setting.
        container.findViewById<TextView>(R.id.tv_favorite_title).setTextSize(14F)
    }

    /**
     * Manage on clic favorite
     */
    private fun manageOnClickFavorite(favoriteAddress: PPosition?, position: Int) {
        container.findViewById<ImageButton>(R.id.btn_favorite).setOnClickListener {
            // A missing address and one whose address text is null or blank are reported the same
            // way, e.g. an address of "  " reaches the delegate as null, letting it treat the slot
            // as unset.
            if (favoriteAddress == null) {
                // The tag comes from the clicked button, as in the other branches.
                listener.onClickFavorite(null, position, it.stringTag())
            } else {
                if (favoriteAddress.address.isNullOrBlank())
                    listener.onClickFavorite(null, position, it.stringTag())
                else
                    listener.onClickFavorite(favoriteAddress, position, it.stringTag())
            }
        }
    }
}
