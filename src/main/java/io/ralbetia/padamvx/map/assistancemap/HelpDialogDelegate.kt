package io.ralbetia.padamvx.map.assistancemap

/**
 * FR : Delégué de gestion de l'aide pour les vues de carte
 * EN : Help management delegate for map views
 *
 */
interface HelpDialogDelegate {
	/**
	 * title is the label of the tapped button, and url is the raw territory parameter value.
	 */
	fun onInfoClicked(title: String, url: String)
}
