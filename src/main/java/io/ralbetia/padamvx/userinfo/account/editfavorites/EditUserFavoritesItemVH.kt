/*
 * Binds one favorite row and reports taps on it. bindView picks the icon by position. For a null
 * favorite it shows the add-address prompt; otherwise it shows the title and address block. It
 * then sets the arrow and installs a click listener that forwards to the FavoriteDelegate. Because
 * holders are recycled, every bind sets both visibility states and replaces the listener, so a row
 * keeps nothing from an earlier binding.
 */
package io.ralbetia.padamvx.userinfo.account.editfavorites

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PPosition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.getColorCompat
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.hide
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag

class EditUserFavoritesItemVH(private val container: View, private val listener: FavoriteDelegate) : RecyclerView.ViewHolder(container) {
    private val TAG = EditUserFavoritesItemVH::class.java.simpleName

    /**
     * Position 0 is the first favorite; any other position is treated as the second.
     */
    fun bindView(favoriteAddress: PPosition?, position: Int) {
        initFavoriteIcon(position)
        if (favoriteAddress == null) {
            initAddAddress()
            showAddAddress()
        } else {
            // A non-null favorite with a null address still takes this branch and shows the title
            // above an empty address line.
            initFavoriteTitle(position)
            initFavoriteAddress(favoriteAddress.address)
            showFavorite()
        }
        initGoArrow()
        manageOnClickFavorite(favoriteAddress, position)
    }

    private fun initFavoriteIcon(position: Int) {
        if (position == 0) {
            container.findViewById<AppCompatImageView>(R.id.imageView_favorite).setImageDrawable(container.context.getDrawable(R.drawable.ic_favorite_one))
        } else {
            container.findViewById<AppCompatImageView>(R.id.imageView_favorite).setImageDrawable(container.context.getDrawable(R.drawable.ic_favorite_two))
        }
    }

    private fun initFavoriteTitle(position: Int) {
            if (position == 0) {
                container.findViewById<TextView>(R.id.tv_favorite_title).text = container.context.getString(R.string.LABEL_FAVORITE_1)
            } else {
                container.findViewById<TextView>(R.id.tv_favorite_title).text = container.context.getString(R.string.LABEL_FAVORITE_2)
            }
            // A plain float passed to textSize is read in scaled pixels, so these sizes follow the
            // user's font scale.
            container.findViewById<TextView>(R.id.tv_favorite_title).textSize = 14F

    }

    private fun initFavoriteAddress(address: String?) {
        container.findViewById<TextView>(R.id.tv_favorite_address).text = address
        container.findViewById<TextView>(R.id.tv_favorite_address).textSize = 16F
        container.findViewById<TextView>(R.id.tv_favorite_address).setTextColor(container.context.getColorCompat(R.color.browser_actions_text_color))
    }

    private fun initAddAddress() {
        container.findViewById<TextView>(R.id.tv_favorite_to_add).text = container.context.getString(R.string.LABEL_ADD_ADDRESS)
        container.findViewById<TextView>(R.id.tv_favorite_to_add).setBoldText()
        container.findViewById<TextView>(R.id.tv_favorite_to_add).textSize = 16F
        container.findViewById<TextView>(R.id.tv_favorite_to_add).setTextColor(container.context.getColorCompat(R.color.browser_actions_text_color))
    }

    private fun initGoArrow() {
        container.findViewById<AppCompatImageView>(R.id.imageView_go_arrow).setImageDrawable(Toolbox.tint(container.context, R.drawable.ic_arrow_thick, R.color.colorLightGrey))
    }

    private fun showFavorite() {
        // The two show methods each hide one view and show the other, so exactly one of the prompt
        // or the favorite block is visible.
        container.findViewById<TextView>(R.id.tv_favorite_to_add).hide()
        container.findViewById<ConstraintLayout>(R.id.block_favorite_set).show()
    }

    private fun showAddAddress() {
        container.findViewById<ConstraintLayout>(R.id.block_favorite_set).hide()
        container.findViewById<TextView>(R.id.tv_favorite_to_add).show()
    }

    private fun manageOnClickFavorite(favoriteAddress: PPosition?, position: Int) {
        // The lambda captures favoriteAddress and position from this bind, and setOnClickListener
        // replaces any listener from a previous bind.
        container.setOnClickListener {
            if (favoriteAddress == null) {
                // Also passes the clicked view's stringTag() as fieldTag.
                listener.onClickFavorite(null, position, it.stringTag())
            } else {
                // A favorite whose address is null, empty or blank is reported as null, so the
                // activity omits the input; for example, an address of "  " is sent as null.
                if (favoriteAddress.address.isNullOrBlank()) {
                    listener.onClickFavorite(null, position, it.stringTag())
                } else {
                    listener.onClickFavorite(favoriteAddress, position, it.stringTag())
                }
            }
        }

    }
}
