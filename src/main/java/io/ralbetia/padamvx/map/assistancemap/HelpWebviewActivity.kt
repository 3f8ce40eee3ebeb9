package io.ralbetia.padamvx.map.assistancemap

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.utils.Toolbox

/**
 * FR : Page contenant un webview
 * EN : Page containing a web view
 *
 */
class HelpWebviewActivity : ActivityNode() {

	/**
	 * FR : Nom de la vue
	 * EN : View name
	 */
	override val name: String = "Activity_HELP_WEBVIEW"

	/**
	 * FR : Container URL PDF
	 * EN : PDF URL container
	 */
	val PDF_CONTAINER_URL = "https://docs.google.com/viewer?embedded=true&url="

	/**
	 * FR : Initialisation de la vue
	 * EN : View initialization
 	 *
	 * @param savedInstanceState FR : Etats lors de l'initialisation de la première vue | EN : State when first view was initiated
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_webview_info)

		// This fails with a cast exception if the "extra-hashmap" extra is missing, and likewise
		// if the URL or title entry is missing or is not a String.
		val extras = intent.getSerializableExtra("extra-hashmap") as HashMap<String, Any>
		val url: String = extras[EXTRA_URL] as String
		val title: String = extras[EXTRA_PAGE_TITLE] as String

		initView(title, url)
	}

	/**
	 * FR : Configuration de l'interface
	 * EN : Interface configuration
	 *
	 * @param title FR : Titre | EN : Title
	 * @param url FR : Adresse du lien de la page internet | EN : Web page link address
	 */
	private fun initView(title: String, url: String) {
		initTitle(title)

		//display external page
		initWebViewPage(url)
	}

	/**
	 * FR : Configuration du titre
	 * EN : Title configuration
	 *
	 * @param title FR : Titre | EN : Title
	 */
	private fun initTitle(title: String) {
		// Requires an action bar from the theme; a null action bar throws here.
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		supportActionBar!!.setTitle(title)
	}

	/**
	 * FR : Configuration du webview
	 * EN : Webview configuration
	 *
	 * @param url FR : Adresse du lien de la page internet | EN : Web page link address
	 */
	internal fun initWebViewPage(url: String) {
		// The loading dialog is dismissed only from onPageFinished, once the page has a
		// non-empty title or after a single reload attempt.
		val pHandlingPoint = Toolbox.showLoadingDialog(this)
		findViewById<WebView>(R.id.webview_viewer).invalidate()
		//fix webview
		findViewById<WebView>(R.id.webview_viewer).settings.javaScriptEnabled = true
		findViewById<WebView>(R.id.webview_viewer).settings.loadWithOverviewMode = true
		findViewById<WebView>(R.id.webview_viewer).settings.builtInZoomControls = true
		findViewById<WebView>(R.id.webview_viewer).settings.displayZoomControls = false

		// Load url
		loadUrl(url)

		// Check finished status
		findViewById<WebView>(R.id.webview_viewer).webViewClient = object : WebViewClient() {

			// The client is set after loadUrl is called; the load runs asynchronously, so
			// onPageFinished still reaches this client.
			override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}

			private var reloaded = false

			override fun onPageFinished(view: WebView, url: String) {
				supportActionBar!!.subtitle = url
				// An empty title is treated as a failed render and the page is reloaded once. A
				// page that still has no title is then shown as is and the loading dialog closed.
				if (view.title == "" && !reloaded) {
					reloaded = true
					view.reload()
				} else {
					pHandlingPoint.dismiss()
				}
			}
		}
	}

	/**
	 * FR : Chargement des URLs
	 * EN : Loading URLs
	 *
	 * @param url FR : Adresse du lien de la page internet | EN : Web page link address
	 */
	private fun loadUrl(url: String) {
		// The check is case-sensitive and ignores query strings, so "file.PDF" or "a.pdf?x=1" is
		// loaded directly. The URL is appended unencoded after "url=".
		if (url.endsWith(".pdf")) {
			findViewById<WebView>(R.id.webview_viewer).loadUrl(PDF_CONTAINER_URL + url)
		} else {
			//dont resize pdf
			findViewById<WebView>(R.id.webview_viewer).settings.useWideViewPort = true
			findViewById<WebView>(R.id.webview_viewer).loadUrl(url)
		}
	}

	/**
	 * FR : Paramètres et éléments du web view
	 * EN : Web view settings and items
	 */
	companion object {

		/**
		 * FR : Titre de la page
		 * EN : Page title
		 */
		private const val EXTRA_PAGE_TITLE = "extra-page-title"

		/**
		 * FR : URL de la page
		 * EN : Page URL
		 */
		private const val EXTRA_URL = "extra-url"

	}
}
