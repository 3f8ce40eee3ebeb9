package io.ralbetia.padamvx.map.assistancemap

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag

/**
 * FR : Dialogue d'aide pour la vue carte
 * EN : Help dialog for the map view
 *
 */
class HelpDialog(
		private val listener: HelpDialogDelegate,
		private val parentScreenName: String
) : DialogFragment() {

	/**
	 * FR : Vue de la boîte de dialogue
	 * EN : Dialog box view
	 */
	private lateinit var mView: View

	/**
	 * FR : Nom de la vue
	 * EN : View name
	 */
	val VIEW_NAME = PVXAnalyticsManager.View.STANDARD_POPUP.rawValue()

	/**
	 * FR : Initialisation de la vue
	 * EN : View initialization
	 *
	 * @param savedInstanceState FR : Etats lors de l'initialisation de la première vue | EN : State when first view was initiated
	 * @return Dialog
	 */
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// No parent is passed to the inflater because the AlertDialog hosts the view, so layout
		// params from the root are not applied.
		val inflater = LayoutInflater.from(requireContext())
		mView = inflater.inflate(R.layout.dialog_help, null)

		initView()

		val builder = AlertDialog.Builder(requireContext())
		// show() is called on the built dialog before it is returned from onCreateDialog.
		return builder.setView(mView)
				.show()
	}

	/**
	 * FR : Configuration de l'interface
	 * EN : Interface configuration
	 */
	private fun initView() {
		// Tracking
		Ralbetia.analyticsManager?.track(
				VIEW_NAME,
				PAnalyticsManager.EventType.APPEAR,
				hashMapOf(
						PAnalyticsManager.DataType.FROM.content to parentScreenName,
						PAnalyticsManager.DataType.TYPE.content to requireContext().getString(R.string.ABOUT)
				)
		)

		// The title is set before the links are configured.
		initTitle()

		// Both links start hidden. Each one is shown again only when its territory parameter is
		// non-null, so a territory with no URL shows no button.
		mView.findViewById<TextView>(R.id.tv_help_info_zone).remove()
		mView.findViewById<TextView>(R.id.tv_help_info_service).remove()

		// The service link is configured before the zone link; each block runs only when its
		// parameter is non-null.
		ParametersManager.getCurrentTerritoryInfoServiceParam()?.run {
			initInfoServiceAction(this)
		}
		ParametersManager.getCurrentTerritoryInfoZoneParam()?.run {
			initInfoZoneAction(this)
		}
	}

	/**
	 * FR : Configuration du titre
	 * EN : Title configuration
	 */
	private fun initTitle() {
		// The title view is looked up again for each property; all four lines write to the same
		// TextView.
		mView.findViewById<TextView>(R.id.tv_help_title).text = getString(R.string.LABEL_HELP)
		mView.findViewById<TextView>(R.id.tv_help_title).typeface = Typeface.DEFAULT_BOLD
		mView.findViewById<TextView>(R.id.tv_help_title).textSize = 18f
		mView.findViewById<TextView>(R.id.tv_help_title).setTextColor(
				ContextCompat.getColor(
						requireContext(),
						R.color.colorText
				)
		)
	}


	/**
	 * FR : Configuration du bouton d'information sur la zone de service
	 * EN : Configuration of the service zone information button
	 */
	private fun initInfoZoneAction(url: String) {
		// The same label string is shown on the button and passed as the page title, so the two
		// always match.
		val zoneLabel = getString(R.string.ACTION_INFORMATION_SERVICE_ZONE)
		mView.findViewById<TextView>(R.id.tv_help_info_zone).text = zoneLabel
		mView.findViewById<TextView>(R.id.tv_help_info_zone).show()

		// Action bouton
		mView.findViewById<TextView>(R.id.tv_help_info_zone).setOnClickListener {

			// Tracking clic
			Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())

			// The click is tracked before the listener is called.
			manageInfoClicked(zoneLabel, url)
		}
	}


	/**
	 * FR : Configuration du bouton d'information
	 * EN : Configuration of the information button
	 */
	private fun initInfoServiceAction(url: String) {
		// The label is reused as the page title, as for the zone link.
		val infoFiche = getString(R.string.ACTION_INFO_SERVICE_OPERATION)
		mView.findViewById<TextView>(R.id.tv_help_info_service).text = infoFiche
		mView.findViewById<TextView>(R.id.tv_help_info_service).show()

		// Action bouton
		mView.findViewById<TextView>(R.id.tv_help_info_service).setOnClickListener {

			// Tracking clic
			Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())

			manageInfoClicked(infoFiche, url)
		}
	}

	/**
	 * FR : Action lorsqu'on sélectionne un lien d'information
	 * EN : Action when selecting an information link
	 *
	 * @param title FR : Titre | EN : Title
	 * @param url FR : Adresse du lien de la page internet | EN : Web page link address
	 */
	private fun manageInfoClicked(title: String, url: String) {
		// Opening the link is left entirely to the listener; this dialog does not dismiss itself
		// here.
		listener.onInfoClicked(title, url)
	}
}
