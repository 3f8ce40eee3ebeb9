/*
 * Checks the help and contact page. Its documentation rows open their help page, the contact
 * button offers phone, e-mail and a form, and the terms rows open a browser on their URL. It also
 * checks that options without an address are left out. openContact signs up, launches the main
 * page and opens the page from the menu; contactBy then drives the choice dialog and returns the
 * intent it started. The second test edits the stub server's contact parameters before launch and
 * puts them back in finally, so later tests see the original data.
 */
package io.ralbetia.padamvx.contact

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SignedUp
import io.ralbetia.padamvx.map.assistancemap.HelpWebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Help & contact, from the main page's menu. */
@RunWith(RobolectricTestRunner::class)
class ContactTest {

    /**
     * Waits 500 ms after the menu click so the contact page is shown before its views are looked
     * up. The printed texts show what was on screen when an assertion fails.
     */
    private fun openContact(): MainActivity {
        SignedUp.signUp()
        val main = AppRun.launch() as MainActivity
        SignedUp.row(AppRun.find(R.id.recycler_menu), "Help and contact").performClick()
        AppRun.runUntil(500)
        println("Contact page:\n  " + AppRun.texts().joinToString("\n  "))
        return main
    }

    private fun contactBy(main: MainActivity, option: String): Intent {
        main.findViewById<android.view.View>(R.id.btn_contact).performClick()
        // The dialog opened by the contact button. Its items are asserted in order before use, so
        // indexOf(option) picks the intended item.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val items = shadowOf(dialog).items.map { it.toString() }
        assertEquals(listOf("By phone", "By e-mail", "Contact form"), items)
        shadowOf(dialog).clickOnItem(items.indexOf(option))
        // nextStartedActivity pops the intent the choice started, so each call sees only its own
        // intent.
        return shadowOf(AppRun.app).nextStartedActivity
    }

    @Test
    fun eachEntryOpensItsPage() {
        val main = openContact()
        val docs = AppRun.find<RecyclerView>(R.id.recyclerView_contact_item)
        SignedUp.row(docs, "How the service works").performClick()
        val help = AppRun.follow()
        assertTrue(help is HelpWebviewActivity)
        assertEquals("How the service works", (help as HelpWebviewActivity).supportActionBar!!.title)
        // Back to the main page, since the help page had become the current activity.
        AppRun.current = main

        val dial = contactBy(main, "By phone")
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+33400000001", dial.dataString)
        val mail = contactBy(main, "By e-mail")
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("contact@valmont-transport.test", mail.data!!.schemeSpecificPart)
        val form = contactBy(main, "Contact form")
        assertEquals(ContactFeedbackActivity::class.java.name, form.component?.className)

        // The device has a browser
        val terms = AppRun.find<RecyclerView>(R.id.recyclerView_contact_terms)
        for ((label, url) in listOf("Terms of use" to "cvg", "Legal notice" to "terms", "Privacy policy" to "privacy")) {
            // Robolectric resolves no activity for a VIEW intent unless one is registered, so a
            // browser is registered for each exact URL before its row is clicked.
            shadowOf(AppRun.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://valmont-transport.test/$url")),
                android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
            SignedUp.row(terms, label).performClick()
            val browser = shadowOf(AppRun.app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals("https://valmont-transport.test/$url", browser.dataString)
        }
    }

    @Test
    fun entriesWithoutAddressAreLeftOut() {
        val contact = AppRun.server.data.getJSONObject("parameters").getJSONObject("contact")
        // A deep copy made through the object's text, because contact itself is changed below.
        val kept = JSONObject(contact.toString())
        try {
            // The phone is removed, the form URL emptied and the privacy policy removed: both a
            // missing value and an empty value must drop their entry, which leaves only e-mail in
            // the dialog.
            contact.remove("contact_phone"); contact.put("contact_url", ""); contact.remove("private_policy_url")
            val main = openContact()
            main.findViewById<android.view.View>(R.id.btn_contact).performClick()
            assertEquals(listOf("By e-mail"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items.map { it.toString() })
            assertFalse("Privacy policy" in AppRun.texts(main.findViewById(R.id.recyclerView_contact_terms)))
        } finally {
            // Restores the copy even when an assertion fails.
            AppRun.server.data.getJSONObject("parameters").put("contact", kept)
        }
    }
}
