/*
 * Row tap callbacks: one required handler, plus a settings handler that does nothing by default.
 */
package io.ralbetia.padamvx.userinfo.account.editfavorites

import io.ralbetia.models.backend.PPosition

interface FavoriteDelegate {

    fun onClickFavorite(favorite: PPosition?, position: Int, fieldTag: String)

    fun onClickSettingsFavorite(fieldTag: String) {
        //no-op
    }
}
