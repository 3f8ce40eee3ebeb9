/*
 * Shows a web page inside the app: a WebView with JavaScript enabled loads the contact URL from
 * the server parameters once, when the activity is created.
 */
package io.ralbetia.padamvx.contact

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes

/**
 * The contact form of the server (its contact URL), inside the app.
 */
class ContactFeedbackActivity : ActivityNode() {

    override val name: String = Nodes.ACTIVITY_CONTACT_FEEDBACK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_feedback)
        val webView = findViewById<WebView>(R.id.webview_contact_feedback)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient makes links open inside this WebView instead of being handed to
        // another app.
        webView.webViewClient = WebViewClient()
        // When no contact URL is set, nothing is loaded and the WebView stays empty.
        ParametersManager.serverParameters.contact.url?.let { webView.loadUrl(it) }
    }
}
